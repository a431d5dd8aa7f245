/*
 * RecyclerView adapter listing event champions by name. setData swaps the whole list and redraws
 * every row; each bind attaches a click listener that reports the champion bound at that moment to
 * the ChampionClickListener given at construction.
 */
package com.dravonor.android.event_v2.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravonor.android.R;
import com.dravonor.android.database.bean.EventChampion;

import java.util.ArrayList;
import java.util.List;

/**
 * The champions of an event by name; a tap hands the champion to the listener.
 */
public class EventDetailV2ChampionAdapter extends RecyclerView.Adapter<EventDetailV2ChampionAdapter.ViewHolder> {

    public interface ChampionClickListener {
        void onChampionClick(EventChampion champion);
    }

    private final ChampionClickListener mListener;
    /**
     * Starts empty so getItemCount is 0 before setData; setData keeps the caller's list by
     * reference, not a copy.
     */
    private List<EventChampion> mData = new ArrayList<>();

    public EventDetailV2ChampionAdapter(ChampionClickListener listener) {
        mListener = listener;
    }

    public void setData(List<EventChampion> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_event_detail_v2_champion, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final for the anonymous listener; rebinding the holder replaces its listener, so a tap
        // reports the item last bound to that row.
        final EventChampion champion = mData.get(position);
        holder.mName.setText(champion.getNome());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onChampionClick(champion);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mName;

        ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.event_champion_row_name);
        }
    }
}
