// Stand-in for com.omnys.recyclerview.utils.ClickableViewHolderV2, a private library no registry serves.
// Own code written from the app's calls: bind stores the item, a click on the item view hands it to the listener.
package com.omnys.recyclerview.utils;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ClickableViewHolderV2<T> extends RecyclerView.ViewHolder {

    public interface SimpleClickViewHolderInterface<T> {
        void onItemClick(T data);
    }

    public interface ClickViewHolderInterface<T> {
        void onClick(T data);
    }

    public interface ClickableViewHolderInterface<T> extends ClickViewHolderInterface<T> {
    }

    /** Forwards a click on the item view to target.onItemClick with the bound item. */
    public static class SimpleClickListener<T> implements ClickableViewHolderInterface<T> {
        private final SimpleClickViewHolderInterface<T> mTarget;

        public SimpleClickListener(SimpleClickViewHolderInterface<T> target) {
            mTarget = target;
        }

        @Override
        public void onClick(T data) {
            mTarget.onItemClick(data);
        }
    }

    private T mData;

    public ClickableViewHolderV2(View itemView, final ClickViewHolderInterface<T> listener) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(mData);
            }
        });
    }

    public void bind(T data) {
        mData = data;
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
