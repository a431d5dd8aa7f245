/*
 * Converts dp to pixels with the display metrics; e.g. 10dp at density 2.0 is 20px.
 */
package com.dravonor.android.utils;

import android.content.Context;
import android.util.TypedValue;

public class ViewUtils {

    public static float dpToPx(Context ctx, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }
}
