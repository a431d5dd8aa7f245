/*
 * Backs a RecyclerView with a growing list of posts. reset empties the list and addPosts appends a
 * page, and each sends the matching change notification so the view updates. Each bound row shows
 * the poster name, the message and, when present, the image loaded by Ion. A click passes that
 * row's post to the listener given at construction.
 */
package com.dravonor.android.social_stream;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravonor.android.R;
import com.dravonor.android.database.bean.JuicerIoPost;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of the social stream, page after page; a tap reports the post.
 */
public class SocialStreamAdapter extends RecyclerView.Adapter<SocialStreamAdapter.PostHolder> {

    public interface OnPostClick {
        void onPostClick(JuicerIoPost post);
    }

    private final OnPostClick mListener;
    private final List<JuicerIoPost> mPosts = new ArrayList<>();

    public SocialStreamAdapter(OnPostClick listener) {
        mListener = listener;
    }

    public void reset() {
        mPosts.clear();
        notifyDataSetChanged();
    }

    public void addPosts(List<JuicerIoPost> posts) {
        // The old size is where the new posts begin; e.g. with 20 shown, adding 10 notifies
        // positions 20 to 29.
        int start = mPosts.size();
        mPosts.addAll(posts);
        notifyItemRangeInserted(start, posts.size());
    }

    @Override
    public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PostHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.social_stream_post_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PostHolder holder, int position) {
        final JuicerIoPost post = mPosts.get(position);
        holder.mPoster.setText(post.getPosterName());
        holder.mMessage.setText(post.getMessage());
        // Visibility is set on every bind because holders are recycled, so a row without an image
        // must hide an image left by an earlier post.
        holder.mImage.setVisibility(post.getImage() != null ? View.VISIBLE : View.GONE);
        if (post.getImage() != null) {
            Ion.with(holder.mImage).load(post.getImage());
        }
        // The listener is set again on every bind so a recycled holder reports its current post,
        // not a former one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPostClick(post);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPosts.size();
    }

    static class PostHolder extends RecyclerView.ViewHolder {
        final ImageView mImage;
        final TextView mPoster;
        final TextView mMessage;

        PostHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.post_image);
            mPoster = itemView.findViewById(R.id.post_poster);
            mMessage = itemView.findViewById(R.id.post_message);
        }
    }
}
