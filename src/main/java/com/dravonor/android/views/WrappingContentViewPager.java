/*
 * Sizes itself to the current page. onMeasure measures the page picked by currentPage at the
 * pager's content width with unbounded height, then passes that height as an exact spec to
 * ViewPager's own measure. A page change, or a scroll coming to rest, requests a new layout so the
 * height follows the newly shown page.
 */
package com.dravonor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager as tall as its current page (unless its height is fixed). */
public class WrappingContentViewPager extends ViewPager {

    public WrappingContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View page = currentPage();
        // An EXACTLY height spec, as from a fixed height, passes through unchanged.
        if (page != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    page.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The page whose left edge is nearest to where the pager is scrolled (the first page before any layout). */
    private View currentPage() {
        View page = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Decor views are not pages.
            if (((LayoutParams) child.getLayoutParams()).isDecor) continue;
            // This is the child's offset from the visible content start; e.g. with no padding,
            // scrollX 1080 and pages at left 0 and 1080 give distances 1080 and 0, so the second
            // page is picked.
            int distance = Math.abs(child.getLeft() - getPaddingLeft() - getScrollX());
            if (distance < best) {
                best = distance;
                page = child;
            }
        }
        return page;
    }
}
