/*
 * Each press of the send button posts the typed message and the exhibitor's catalog code from the
 * intent to ViOroNetworkManager.requestAppointment; success shows a confirmation toast and
 * finishes, failure shows a network-error toast.
 */
package com.dravonor.android.exhibitors;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dravonor.android.BaseActivity;
import com.dravonor.android.R;
import com.dravonor.android.network.ResultCallback;
import com.dravonor.android.network.ViOroNetworkManager;

/**
 * A message form that asks the exhibitor ("key_exhibitor_cod_catalogo") for an appointment.
 * Closes once the server took the request; an error leaves the form open.
 */
public class NewAppointmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_appointment);
        final EditText message = findViewById(R.id.new_appointment_message);
        findViewById(R.id.new_appointment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The catalog code is read from the intent on every click; a missing extra sends
                // 0.
                ViOroNetworkManager.getInstance(NewAppointmentActivity.this).requestAppointment(
                        getIntent().getIntExtra("key_exhibitor_cod_catalogo", 0),
                        message.getText().toString(), new ResultCallback<Object>() {
                            @Override
                            public void onSuccess(Object result) {
                                // Only this branch calls finish, so the typed message stays in the
                                // field after an error and can be sent again.
                                Toast.makeText(NewAppointmentActivity.this, R.string.new_appointment_sent, Toast.LENGTH_LONG).show();
                                finish();
                            }

                            @Override
                            public void onError(int errorCode) {
                                Toast.makeText(NewAppointmentActivity.this, R.string.error_network_problem, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
    }
}
