/*
 * Turns the whole screen into a barcode scanner and sends each decoded code to the server for
 * certification, together with the seller name from the starting intent. The camera runs only
 * between onResume and onPause. The scanner hands one result to handleResult and then holds its
 * preview; the preview is resumed only after a server refusal.
 */
package com.dravonor.android.myarea.appointment_certification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dravonor.android.R;
import com.dravonor.android.network.ResultCallback;
import com.dravonor.android.network.ViOroNetworkManager;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans an appointment code with the camera and certifies it on the server in the seller's name.
 * Finishes with RESULT_OK once the server accepts it; a refused code is reported and scanning
 * goes on.
 */
public class AppointmentCertificationActivity extends Activity implements ZXingScannerView.ResultHandler {

    private static final String KEY_SELLER_NAME = "key_seller_name";

    private ZXingScannerView mScannerView;

    /**
     * Builds the launching intent. The seller name travels as an extra that handleResult reads
     * back, so starting the activity any other way sends a null seller name.
     */
    public static Intent getIntent(Context context, String sellerName) {
        return new Intent(context, AppointmentCertificationActivity.class).putExtra(KEY_SELLER_NAME, sellerName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on every resume, before the camera starts.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // getIntent() here is Activity's own method, not the static factory of the same name that
        // takes two arguments.
        ViOroNetworkManager.getInstance(this).certifyAppointment(rawResult.getText(),
                getIntent().getStringExtra(KEY_SELLER_NAME), new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode) {
                        Toast.makeText(AppointmentCertificationActivity.this, R.string.certify_appointment_error, Toast.LENGTH_LONG).show();
                        // Resuming the preview re-arms the scanner so that the next code is read;
                        // on success the activity finishes instead.
                        mScannerView.resumeCameraPreview(AppointmentCertificationActivity.this);
                    }
                });
    }
}
