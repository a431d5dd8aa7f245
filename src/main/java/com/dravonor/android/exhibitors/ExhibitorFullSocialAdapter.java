/*
 * RecyclerView adapter showing each ExhibitorSocial's tipo as its row label. Clicks go through
 * ClickableViewHolderV2: every holder is created with a SimpleClickListener wrapping the listener
 * given to the adapter, and onBindViewHolder hands the row's social to holder.bind before setting
 * the label.
 */
package com.dravonor.android.exhibitors;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravonor.android.R;
import com.dravonor.android.database.bean.ExhibitorSocial;
import com.omnys.recyclerview.utils.ClickableViewHolderV2;

import java.util.ArrayList;
import java.util.List;

/**
 * The exhibitor's social links, each labelled by its kind; a tap hands the social to the listener.
 */
public class ExhibitorFullSocialAdapter extends RecyclerView.Adapter<ExhibitorFullSocialAdapter.ViewHolder> {

    private final ClickableViewHolderV2.SimpleClickViewHolderInterface<ExhibitorSocial> mListener;
    /**
     * Empty until setSocials; the list passed in is kept by reference, so changes made to it later
     * only appear after another setSocials or notify call.
     */
    private List<ExhibitorSocial> mSocials = new ArrayList<>();

    public ExhibitorFullSocialAdapter(ClickableViewHolderV2.SimpleClickViewHolderInterface<ExhibitorSocial> listener) {
        mListener = listener;
    }

    public void setSocials(List<ExhibitorSocial> socials) {
        mSocials = socials;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_exhibitor_full_social, parent, false);
        // A new SimpleClickListener per holder, each forwarding to the same adapter-level
        // listener.
        return new ViewHolder(view, new ClickableViewHolderV2.SimpleClickListener<ExhibitorSocial>(mListener));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ExhibitorSocial social = mSocials.get(position);
        holder.bind(social);
        holder.mName.setText(social.getTipo());
    }

    @Override
    public int getItemCount() {
        return mSocials.size();
    }

    static class ViewHolder extends ClickableViewHolderV2<ExhibitorSocial> {
        final TextView mName;

        ViewHolder(View itemView, ClickableViewHolderInterface<ExhibitorSocial> listener) {
            super(itemView, listener);
            mName = itemView.findViewById(R.id.exhibitor_social_name);
        }
    }
}
