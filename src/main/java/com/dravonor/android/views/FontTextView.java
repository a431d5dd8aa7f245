/*
 * Construction sets the typeface from UI's cache, using the font_light_file string as the asset
 * path, so instances share one loaded Typeface.
 */
package com.dravonor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravonor.android.R;
import com.dravonor.android.utils.UI;

/** A TextView in the app's light font (assets, font_light_file). */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(UI.getTypeface(context, context.getString(R.string.font_light_file)));
    }
}
