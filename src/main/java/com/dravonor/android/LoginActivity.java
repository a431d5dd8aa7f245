/*
 * Hosts the login screen and handles two events posted to the bus while it is started. One shows
 * or hides a loading dialog, and the other swaps in the registration web page with a back-stack
 * entry. It listens only between onStart and onStop, so it never sees events posted while it is
 * stopped.
 */
package com.dravonor.android;

import android.os.Bundle;

import com.dravonor.android.login.EventBus.EventShowProgress;
import com.dravonor.android.login.EventBus.EventTransactToRegisterFragment;
import com.dravonor.android.login.LoginFragment;
import com.dravonor.android.views.dialog.CustomDialog;
import com.dravonor.android.webview.WebviewFragment;

import de.greenrobot.event.EventBus;

/**
 * Hosts LoginFragment. Its theme is translucent, so MainActivity stays started underneath and
 * receives the events LoginFragment posts before it finishes this activity.
 */
public class LoginActivity extends BaseActivity {

    /**
     * There is at most one dialog at a time, and the field is null when none is showing.
     */
    private CustomDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_host);
        // On recreation the fragment manager restores LoginFragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.login_container, new LoginFragment()).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(EventShowProgress event) {
        // The old dialog is dismissed first, so a second show replaces it and a hide with no
        // dialog open does nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (event.isShow()) {
            mProgressDialog = new CustomDialog(this, getString(event.getMessage()), "", CustomDialog.DIALOG_TYPE.LOADING);
            mProgressDialog.show();
        }
    }

    public void onEvent(EventTransactToRegisterFragment event) {
        // Adding to the back stack makes Back return to the login form instead of closing the
        // activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container,
                WebviewFragment.getInstance(getString(R.string.register_link), getString(R.string.register_title)))
                .addToBackStack(null).commit();
    }
}
