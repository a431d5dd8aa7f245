// Stand-in for com.omnys.recyclerview.utils.decorators.LinearInsetDecoration, a private library no registry serves.
// Own code written from the app's calls: each item gets half the horizontal spacing on its left and right and half
// the vertical spacing above and below, so neighbours sit the full spacing apart.
package com.omnys.recyclerview.utils.decorators;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

public class LinearInsetDecoration extends RecyclerView.ItemDecoration {

    private final int mHorizontal;
    private final int mVertical;

    private LinearInsetDecoration(int horizontal, int vertical) {
        mHorizontal = horizontal;
        mVertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHorizontal / 2, mVertical / 2, mHorizontal - mHorizontal / 2, mVertical - mVertical / 2);
    }

    public static class Builder {
        private final Context mContext;
        private int mHorizontal;
        private int mVertical;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setHorizontalSpacing(@DimenRes int dimen) {
            mHorizontal = mContext.getResources().getDimensionPixelSize(dimen);
            return this;
        }

        public Builder setVerticalSpacing(@DimenRes int dimen) {
            mVertical = mContext.getResources().getDimensionPixelSize(dimen);
            return this;
        }

        public LinearInsetDecoration build() {
            return new LinearInsetDecoration(mHorizontal, mVertical);
        }
    }
}
