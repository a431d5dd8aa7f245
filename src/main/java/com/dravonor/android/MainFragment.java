/*
 * Builds the home screen from the section switches kept in bool resources. Each enabled section
 * adds one tappable entry that posts the MainActivity event opening that section, and entries
 * appear in the order the calls run. Once its view exists, the fragment asks MainActivity to apply
 * its action-bar handling again.
 */
package com.dravonor.android;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The home screen: one entry per section whose bool is on, each posting the MainActivity event
 * that opens it.
 */
public class MainFragment extends EntryListFragment {

    @Override
    protected void addEntries(LinearLayout list) {
        // Call order is screen order. A disabled section leaves no gap, and the entries below it
        // move up.
        add(list, R.bool.section_exhibitors_enabled, R.string.home_exhibitors, new MainActivity.EventTransactToExhibitorsFragment(null, null));
        add(list, R.bool.section_events_enabled, R.string.home_events, new MainActivity.EventTransactToEventsFragment());
        add(list, R.bool.section_info_enabled, R.string.home_info, new MainActivity.EventTransactToInfoFragment());
        add(list, R.bool.section_community_enabled, R.string.home_community, new MainActivity.EventTransactToCommunityFragment());
        add(list, R.bool.section_map_enabled, R.string.home_map, new MainActivity.EventTransactToMapFragment());
        // Gated by lp_localization_enabled, the same switch the drawer uses for this entry, rather
        // than by a section switch.
        add(list, R.bool.lp_localization_enabled, R.string.home_where_am_i, new MainActivity.EventTransactToWhereAmIFragment());
        add(list, R.bool.section_social_stream_enabled, R.string.home_social_stream, new MainActivity.EventTransactToSocialStream());
        add(list, R.bool.section_trendvision_enabled, R.string.home_trendvision, new MainActivity.EventTransactToTrendvision());
        add(list, R.bool.section_around_vioro_enabled, R.string.home_around_vioro, new MainActivity.EventTransactToAroundVioro());
        add(list, R.bool.section_around_me_enabled, R.string.home_around_me, new MainActivity.EventTransactToAroundMe());
        add(list, R.bool.section_new_product_enabled, R.string.home_new_product, new MainActivity.EventTransactToNewProduct());
        add(list, R.bool.section_trainup_enabled, R.string.home_trainup, new MainActivity.EventTransactToTrainup());
        add(list, R.bool.section_eke_enabled, R.string.eke_circular_economy_fragment_title, new MainActivity.EventTransactToEkeCircularEconomy());
        add(list, R.bool.section_vcard_enabled, R.string.home_my_vcard, new MainActivity.EventTransactToMyVcard());
        add(list, R.bool.section_myticket_enabled, R.string.home_tickets, new MainActivity.EventTransactToTicketDetailsFragment());
        // The drawer's event: it opens LoginActivity for a logged-out user.
        add(list, R.bool.section_myarea_enabled, R.string.home_my_area, new MainActivity.EventTransactToMyAreaFromDrawer());
    }

    /**
     * Reads the bool on every call. An id that names no bool resource throws
     * Resources.NotFoundException.
     */
    private void add(LinearLayout list, int enabledBool, int label, Object event) {
        if (getResources().getBoolean(enabledBool)) {
            addEntry(list, getString(label), event);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // MainActivity applies its action-bar rule in onCreate, before this first screen is in
        // place; applying it again now gives the home screen its toolbar.
        ((MainActivity) getActivity()).onBackStackChanged();
    }

    /**
     * MainActivity reads this title for the toolbar while the home screen is on top.
     */
    @Override
    public String getActionBarTitle() {
        return getString(R.string.app_name);
    }
}
