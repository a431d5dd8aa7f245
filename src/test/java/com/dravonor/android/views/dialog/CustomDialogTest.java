/*
 * Tests both forms of CustomDialog in a bare activity. The LOADING form, made non-cancelable,
 * ignores back until showError swaps in the error text and hides the progress, after which back
 * closes it. The callback form sends the OK button to onOkClick and treats back as onCancelClick.
 */
package com.dravonor.android.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravonor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets a fresh activity.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showErrorTurnsABlockingLoadingDialogIntoADismissableError() {
        CustomDialog dialog = new CustomDialog(mActivity, "Downloading", "Please wait", CustomDialog.DIALOG_TYPE.LOADING);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // With cancelling switched off, back leaves the loading dialog showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.showError("Network problem");

        assertEquals("Network problem", ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_dialog_progress).getVisibility());
        // Back now closes the dialog, so showError has re-enabled cancelling.
        dialog.onBackPressed();
        // Runs the messages posted by the cancel before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void callbackFormReportsOkAndTakesBackAsCancel() {
        final List<String> calls = new ArrayList<>();
        CustomDialog dialog = new CustomDialog(mActivity, "Location", "Why", true, true, new CustomDialog.DialogCallback() {
            @Override
            public void onOkClick(Dialog d) {
                calls.add("ok");
                d.dismiss();
            }

            @Override
            public void onCancelClick(Dialog d) {
                calls.add("cancel");
                d.dismiss();
            }
        });
        dialog.show();
        dialog.findViewById(R.id.custom_dialog_ok).performClick();
        // The same dialog is shown again after OK dismissed it, so back is tried on a reused
        // instance.
        dialog.show();
        dialog.onBackPressed();
        // Runs the posted cancel messages, so "cancel" is recorded before the calls list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("ok", "cancel"), calls);
        assertFalse(dialog.isShowing());
    }
}
