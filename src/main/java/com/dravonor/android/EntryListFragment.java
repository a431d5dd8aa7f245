package com.dravonor.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

/**
 * A titled page holding a plain vertical list of entries (layout home_entry_list). Each entry
 * posts its MainActivity event when tapped.
 */
public abstract class EntryListFragment extends CustomActionBarFragment {
    protected LinearLayout mList;

    protected abstract void addEntries(LinearLayout list);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_entry_list, container, false);
        mList = view.findViewById(R.id.home_entries);
        addEntries(mList);
        return view;
    }

    protected void refresh() {
        mList.removeAllViews();
        addEntries(mList);
    }

    /**
     * Appends an entry labelled with the text; a tap posts the event. A null event makes a plain
     * line of text.
     */
    public static TextView addEntry(LinearLayout list, CharSequence label, final Object event) {
        TextView entry = (TextView) LayoutInflater.from(list.getContext()).inflate(R.layout.home_entry, list, false);
        entry.setText(label);
        if (event != null) {
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(event);
                }
            });
        }
        list.addView(entry);
        return entry;
    }
}
