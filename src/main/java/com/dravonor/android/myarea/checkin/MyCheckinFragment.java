/*
 * Builds a plain list of checked-in event titles from the local database each time the view is
 * created, with no later refresh. titles keeps the order of the events list, which the click
 * listener captures. Position p therefore maps to events.get(p), and that Event is posted for
 * MainActivity to open.
 */
package com.dravonor.android.myarea.checkin;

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
import com.dravonor.android.database.bean.Event;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored events the user checked in to; a tap opens the event.
 */
public class MyCheckinFragment extends CustomActionBarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<Event> events = DatabaseManager.getInstance(getContext()).getCheckedEvents();
        List<String> titles = new ArrayList<>();
        for (Event event : events) {
            titles.add(event.getTitolo());
        }
        ListView list = new ListView(getContext());
        // An empty store gives an empty list with no placeholder text.
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) ->
                EventBus.getDefault().post(new MainActivity.EventTransactToEventDetailFragment(events.get(position))));
        return list;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.myarea_checkins_title);
    }
}
