package com.dravonor.android.event_v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravonor.android.CustomActionBarFragment;
import com.dravonor.android.R;

/**
 * The events screen: one EventsV2Fragment for the event type the setting events_v2_event_type
 * names, with the category filter it was opened with (null for none).
 */
public class EventsContainerFragment extends CustomActionBarFragment {

    private static final String KEY_CATEGORY_FILTER = "key_category_filter";

    public static EventsContainerFragment getInstance() {
        return new EventsContainerFragment();
    }

    public static EventsContainerFragment getInstance(String categoryFilter) {
        EventsContainerFragment fragment = new EventsContainerFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CATEGORY_FILTER, categoryFilter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events_container, container, false);
        // Back from the stack the child is still there and only gets its view again.
        if (getChildFragmentManager().findFragmentById(R.id.events_container) == null) {
            String categoryFilter = getArguments() == null ? null : getArguments().getString(KEY_CATEGORY_FILTER);
            getChildFragmentManager().beginTransaction().replace(R.id.events_container,
                    EventsV2Fragment.getInstance(categoryFilter, getResources().getInteger(R.integer.events_v2_event_type))).commit();
        }
        return view;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.events_upper);
    }
}
