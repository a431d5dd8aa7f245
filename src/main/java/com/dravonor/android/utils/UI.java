/*
 * Helpers for custom fonts in text. getTypeface caches each asset typeface by file name in a
 * static map, so a font file is read only once per process. fontifyTokens joins tokens together
 * and spans each token with its own typeface through TypefaceSpan, which sets the paint's typeface
 * for both drawing and measuring.
 */
package com.dravonor.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UI {

    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    /** The typeface of a font file under assets, loaded once. */
    public static Typeface getTypeface(Context ctx, String file) {
        Typeface typeface = sTypefaces.get(file);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(ctx.getAssets(), file);
            sTypefaces.put(file, typeface);
        }
        return typeface;
    }

    /** The tokens one after the other, tokens[i] in the typeface of typefaceFiles[i]. */
    public static CharSequence fontifyTokens(Context ctx, List<String> tokens, List<String> typefaceFiles) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            int start = builder.length();
            builder.append(tokens.get(i));
            // typefaceFiles needs at least as many entries as tokens, or get(i) throws. The
            // exclusive-exclusive flag keeps text inserted at a span edge out of that span.
            builder.setSpan(new TypefaceSpan(getTypeface(ctx, typefaceFiles.get(i))), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface mTypeface;

        TypefaceSpan(Typeface typeface) {
            mTypeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(mTypeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            // Setting the typeface while measuring too keeps line widths in step with the drawn
            // glyphs.
            paint.setTypeface(mTypeface);
        }
    }
}
