/*
 * Fills the list supplied by EntryListFragment: first an inflated map view labelled with the
 * district text, then one entry per pavilion of every stored PavilionGroup, in group order. Each
 * entry carries an EventTransactToPavillion built from the pavilion code.
 */
package com.dravonor.android.map;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravonor.android.EntryListFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Pavilion;
import com.dravonor.android.database.bean.PavilionGroup;

import java.util.List;

/**
 * The district map (placeholder art) and its pavilions, group by group; a pavilion opens its map.
 */
public class QuartiereMapFragment extends EntryListFragment {

    @Override
    protected void addEntries(LinearLayout list) {
        View map = LayoutInflater.from(getContext()).inflate(R.layout.home_map, list, false);
        ((TextView) map.findViewById(R.id.map_label)).setText(R.string.map_district_label);
        list.addView(map);
        List<PavilionGroup> groups = DatabaseManager.getInstance(getContext()).getPavilionGroupList();
        // A null group list leaves only the map in the list; an empty one adds no entries.
        if (groups != null) {
            for (PavilionGroup group : groups) {
                for (Pavilion pavilion : group.getPadiglioni()) {
                    addEntry(list, pavilion.getNomePadiglione(), new MainActivity.EventTransactToPavillion(pavilion.getCodicePadiglione()));
                }
            }
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.home_map);
    }
}
