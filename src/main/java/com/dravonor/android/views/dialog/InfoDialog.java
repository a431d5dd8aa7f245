/*
 * Builds a titleless dialog from dialog_info. The four-argument constructor paints the root with
 * the given colour, sets the icon and message, and dismisses on a click of the root. The
 * three-argument one only supplies info_dialog_background as that colour.
 */
package com.dravonor.android.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravonor.android.R;

/** An icon over a message on a coloured card; a tap closes it. */
public class InfoDialog extends Dialog {

    public InfoDialog(Context ctx, int iconDrawableRes, String message) {
        this(ctx, iconDrawableRes, message, ctx.getResources().getColor(R.color.info_dialog_background));
    }

    public InfoDialog(Context ctx, int iconDrawableRes, String message, int color) {
        super(ctx);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);
        View root = findViewById(R.id.info_dialog_root);
        // color is a resolved colour value, not a resource id.
        root.setBackgroundColor(color);
        ((ImageView) findViewById(R.id.info_dialog_icon)).setImageResource(iconDrawableRes);
        ((TextView) findViewById(R.id.info_dialog_message)).setText(message);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
