/*
 * Builds the drawer's entry list and rebuilds it whenever the login state may have changed: at
 * every start, and on each login or logout event while started. Each rebuild clears the list and
 * adds the entries again in a fixed order, skipping sections switched off in bool resources. The
 * login state decides two things: the vCard and tickets entries appear only for a logged user, and
 * the last entry reads My area or Login while posting the same event either way.
 */
package com.dravonor.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.dravonor.android.preferences.UserDataManager;

import de.greenrobot.event.EventBus;

/**
 * The content of activity_main's START drawer: one entry per enabled section, each posting the
 * MainActivity event that opens it. Entries that need a logged user follow EventLogin and
 * EventLogout.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Set in onCreateView, which runs before onStart, so fill always has a list to clear.
     */
    private LinearLayout mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mList = view.findViewById(R.id.drawer_entries);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Filled on every start: the login state may have changed while the drawer was not
        // listening.
        fill();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs only between onStart and onStop. A login that happens while the drawer is stopped is
     * picked up by the fill in onStart.
     */
    public void onEvent(MainActivity.EventLogin eventLogin) {
        fill();
    }

    public void onEvent(MainActivity.EventLogout eventLogout) {
        fill();
    }

    private void fill() {
        // Read once per rebuild, so every entry in one pass agrees on the login state.
        boolean logged = UserDataManager.isLogged(getActivity());
        // Clearing first means repeated calls never add duplicate entries.
        mList.removeAllViews();
        // Home has no switch and is always the first entry.
        add(true, R.string.home_home, new MainActivity.EventTransactToHomeFramDrawer());
        add(getResources().getBoolean(R.bool.section_exhibitors_enabled), R.string.home_exhibitors, new MainActivity.EventTransactToExhibitorsFromDrawer());
        add(getResources().getBoolean(R.bool.section_events_enabled), R.string.home_events, new MainActivity.EventTransactToEventsFromDrawer());
        add(getResources().getBoolean(R.bool.section_info_enabled), R.string.home_info, new MainActivity.EventTransactToInfoFromDrawer());
        add(getResources().getBoolean(R.bool.section_community_enabled), R.string.home_community, new MainActivity.EventTransactToCommunityFromDrawer());
        add(getResources().getBoolean(R.bool.section_map_enabled), R.string.home_map, new MainActivity.EventTransactToMapFromDrawer());
        add(getResources().getBoolean(R.bool.lp_localization_enabled), R.string.home_where_am_i, new MainActivity.EventTransactToWhereAmIFromDrawer());
        add(getResources().getBoolean(R.bool.section_social_stream_enabled), R.string.home_social_stream, new MainActivity.EventTransactToSocialStream());
        add(getResources().getBoolean(R.bool.section_trendvision_enabled), R.string.home_trendvision, new MainActivity.EventTransactToTrendvision());
        add(getResources().getBoolean(R.bool.section_around_vioro_enabled), R.string.home_around_vioro, new MainActivity.EventTransactToAroundVioro());
        add(getResources().getBoolean(R.bool.section_around_me_enabled), R.string.home_around_me, new MainActivity.EventTransactToAroundMe());
        add(getResources().getBoolean(R.bool.section_new_product_enabled), R.string.home_new_product, new MainActivity.EventTransactToNewProduct());
        add(logged && getResources().getBoolean(R.bool.section_vcard_enabled), R.string.home_my_vcard, new MainActivity.EventTransactToMyVcard());
        add(logged && getResources().getBoolean(R.bool.section_myticket_enabled), R.string.home_tickets, new MainActivity.EventTransactToTicketDetailsFragment());
        // The label follows the login state but the event does not, so MainActivity decides what a
        // tap opens.
        add(getResources().getBoolean(R.bool.section_myarea_enabled), logged ? R.string.home_my_area : R.string.home_login, new MainActivity.EventTransactToMyAreaFromDrawer());
    }

    private void add(boolean shown, int label, Object event) {
        if (shown) {
            EntryListFragment.addEntry(mList, getString(label), event);
        }
    }
}
