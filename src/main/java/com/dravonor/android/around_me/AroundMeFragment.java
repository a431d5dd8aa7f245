/*
 * Lists the Around me topics from a string array, each tap posting its index, followed by one
 * fixed entry for the parking list.
 */
package com.dravonor.android.around_me;

import android.widget.LinearLayout;

import com.dravonor.android.EntryListFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;

/**
 * Around me: one entry per around_me_entries item, then the parking list.
 */
public class AroundMeFragment extends EntryListFragment {

    @Override
    protected void addEntries(LinearLayout list) {
        String[] entries = getResources().getStringArray(R.array.around_me_entries);
        // The index is the position in around_me_entries, and AroundMeListFragment uses it to read
        // both the title and the text.
        for (int i = 0; i < entries.length; i++) {
            addEntry(list, entries[i], new MainActivity.EventTransactToAroundMeList(i));
        }
        addEntry(list, getString(R.string.park_list_title), new MainActivity.EventTransactToParkList());
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.home_around_me);
    }
}
