/*
 * A form that sends the current and new passwords to the server when the send button is tapped.
 * Both fields are read at tap time and the request goes through ViOroNetworkManager. Its callback
 * runs on the main thread: it either confirms with a toast and closes, or shows an error toast and
 * leaves the form open for another try.
 */
package com.dravonor.android.myarea;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dravonor.android.R;
import com.dravonor.android.network.ResultCallback;
import com.dravonor.android.network.ViOroNetworkManager;

/**
 * Sends the current and the new password to the server; closes once the server accepts them.
 */
public class MyAreaChangePasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myarea_change_password);
        final EditText current = findViewById(R.id.change_password_current);
        final EditText newPassword = findViewById(R.id.change_password_new);
        findViewById(R.id.change_password_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at each tap, so edits made after a failure are sent on the
                // next try; each tap starts a separate request.
                ViOroNetworkManager.getInstance(MyAreaChangePasswordActivity.this).changePassword(
                        current.getText().toString(), newPassword.getText().toString(), new ResultCallback<Object>() {
                            @Override
                            public void onSuccess(Object result) {
                                Toast.makeText(MyAreaChangePasswordActivity.this, R.string.change_password_done, Toast.LENGTH_LONG).show();
                                finish();
                            }

                            @Override
                            public void onError(int errorCode) {
                                // Every failure shows the same message, including -999 for no
                                // connection, because errorCode is not inspected.
                                Toast.makeText(MyAreaChangePasswordActivity.this, R.string.change_password_error, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
    }
}
