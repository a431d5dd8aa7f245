/*
 * Lists the getRagSoc values of the preferred exhibitors held in the local database. The detail
 * screen is opened with an ExhibitorSmall, not these full records. So a tap looks up the stored
 * ExhibitorSmall with the same codiceCatalogo among all of them and posts it for MainActivity.
 */
package com.dravonor.android.myarea.exhibitors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravonor.android.CustomActionBarFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.ExhibitorFull;
import com.dravonor.android.database.bean.ExhibitorSmall;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored preferred exhibitors; a tap opens the exhibitor through its list entry.
 */
public class MyExhibitorsFragment extends CustomActionBarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<ExhibitorFull> exhibitors = DatabaseManager.getInstance(getContext()).getPreferredExhibitors();
        List<String> names = new ArrayList<>();
        for (ExhibitorFull exhibitor : exhibitors) {
            // names keeps the order of exhibitors, so a row position also indexes exhibitors.
            names.add(exhibitor.getRagSoc());
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Every stored ExhibitorSmall is scanned on each tap. One event is posted per match,
            // so an exhibitor absent from that table posts nothing.
            for (ExhibitorSmall small : DatabaseManager.getInstance(getContext()).getAllExhibitorSmall()) {
                if (small.getCodiceCatalogo() == exhibitors.get(position).getCodiceCatalogo()) {
                    EventBus.getDefault().post(new MainActivity.EventTransactToFullExhibitorFragment(small));
                }
            }
        });
        return list;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.myarea_exhibitors_title);
    }
}
