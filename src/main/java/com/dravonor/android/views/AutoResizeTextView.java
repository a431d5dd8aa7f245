/*
 * Keeps mMaxTextSize as the size last set, in px, by the constructor or setTextSize. On a layout
 * that follows a size change, a text change or new bounds, fitText steps down from it by 1px until
 * fits accepts the text. fits rejects a size when any single word is wider than the content width;
 * otherwise it compares a StaticLayout's height with the content height. The fitted size is
 * applied through super.setTextSize, so it keeps mMaxTextSize unchanged.
 */
package com.dravonor.android.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** A TextView that shrinks its text, down to 8sp, until it fits the space left by padding and drawables. */
public class AutoResizeTextView extends TextView {

    private float mMaxTextSize;
    private boolean mNeedsResize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
        mNeedsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mNeedsResize = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || mNeedsResize) {
            // Cleared first so the next layout refits only if the text, the size or the bounds
            // change again.
            mNeedsResize = false;
            fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void fitText(int width, int height) {
        CharSequence text = getText();
        // A zero or negative area, as before the first measure, or empty text leaves the size
        // untouched.
        if (width <= 0 || height <= 0 || text.length() == 0) return;
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        while (size > minSize && !fits(text, paint, size, width, height)) {
            size -= 1;
        }
        // The loop can step below 8sp, e.g. from 8.5 to 7.5, so the result is clamped up to the
        // minimum.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        for (String word : text.toString().split("\\s+")) {
            if (paint.measureText(word) > width) return false;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= height;
    }
}
