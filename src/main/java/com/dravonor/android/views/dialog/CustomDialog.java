/*
 * Builds every dialog on the dialog_custom layout. Each constructor first calls init, which
 * inflates the layout, keeps its views in the fields and fills the title and message. The
 * constructor then decides which of the progress, OK and Cancel views show and what a click does.
 * showError later rewrites the same fields.
 */
package com.dravonor.android.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dravonor.android.R;

/**
 * A dialog with a title and a message. INFO and ERROR have an OK button that closes it, LOADING
 * shows a progress instead. The callback form has OK and Cancel, and back or a touch outside
 * counts as Cancel.
 */
public class CustomDialog extends Dialog {

    /**
     * Only LOADING takes the progress branch; INFO and ERROR both get the dismissing OK button,
     * and ERROR also recolours the title.
     */
    public enum DIALOG_TYPE {INFO, ERROR, LOADING}

    public interface DialogCallback {
        void onOkClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }

    /**
     * Filled once by init and never reassigned; every other method writes through these fields.
     */
    private TextView mTitle;
    private TextView mMessage;
    private View mProgress;
    private Button mOkButton;
    private Button mCancelButton;

    public CustomDialog(Context ctx, String title, String message, DIALOG_TYPE type) {
        super(ctx);
        init(title, message);
        // LOADING touches neither button, so their visibility stays as the layout has it.
        if (type == DIALOG_TYPE.LOADING) {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            if (type == DIALOG_TYPE.ERROR) {
                mTitle.setTextColor(ctx.getResources().getColor(R.color.custom_dialog_error));
            }
            showOkToDismiss();
        }
    }

    /** showOk and showCancel tell which of the two buttons the dialog has. */
    public CustomDialog(Context ctx, String title, String subtitle, boolean showOk, boolean showCancel,
                        final DialogCallback callback) {
        super(ctx);
        init(title, subtitle);
        mOkButton.setVisibility(showOk ? View.VISIBLE : View.GONE);
        // Neither button listener dismisses the dialog; the callback receives the dialog and must
        // close it itself.
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onOkClick(CustomDialog.this);
            }
        });
        mCancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancelClick(CustomDialog.this);
            }
        });
        // A cancel of the dialog, such as Back, is reported as onCancelClick too; the Cancel
        // button never calls cancel(), so one action gives one callback.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCancelClick(CustomDialog.this);
            }
        });
    }

    private void init(String title, String message) {
        // Must come before setContentView, because Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        mTitle = findViewById(R.id.custom_dialog_title);
        mMessage = findViewById(R.id.custom_dialog_message);
        mProgress = findViewById(R.id.custom_dialog_progress);
        mOkButton = findViewById(R.id.custom_dialog_ok);
        mCancelButton = findViewById(R.id.custom_dialog_cancel);
        mTitle.setText(title);
        mMessage.setText(message);
        // A null or empty message hides its view, so a callback dialog built with an empty
        // subtitle shows only the title and buttons.
        mMessage.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * setOnClickListener replaces any earlier listener, so on a callback dialog this drops the
     * onOkClick route.
     */
    private void showOkToDismiss() {
        mOkButton.setVisibility(View.VISIBLE);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Turns the dialog into an error with this message, which the user can close. */
    public void showError(String message) {
        mTitle.setText(R.string.custom_dialog_error_title);
        mTitle.setTextColor(getContext().getResources().getColor(R.color.custom_dialog_error));
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        showOkToDismiss();
        // Even a dialog the caller made uncancellable becomes closable; the Cancel button and any
        // cancel listener stay as they were.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
