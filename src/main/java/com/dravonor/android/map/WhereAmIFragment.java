/*
 * Shows the user's beacon position as a single entry and, on first creation, jumps straight to
 * that pavilion's map. EstimoteService.getBeaconGeo() is read afresh in onCreate and in each
 * addEntries pass. EventImHereStateChanged is received only between onStart and onStop, and each
 * one calls refresh().
 */
package com.dravonor.android.map;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.dravonor.android.EntryListFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.beacon.EstimoteService;
import com.dravonor.android.database.bean.BeaconGeo;

import de.greenrobot.event.EventBus;

/**
 * Opens the pavilion map at the user's beacon position, or says that the position is unknown.
 * The page follows EventImHereStateChanged; back from the map shows the position as an entry.
 */
public class WhereAmIFragment extends EntryListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BeaconGeo beaconGeo = EstimoteService.getBeaconGeo();
        // savedInstanceState is null only on first creation, so a recreated fragment (for example
        // after rotation) does not post the jump to the map again.
        if (savedInstanceState == null && beaconGeo != null) {
            EventBus.getDefault().post(new MainActivity.EventTransactToPavillion(beaconGeo.getCodicePadiglione(), beaconGeo));
        }
    }

    @Override
    protected void addEntries(LinearLayout list) {
        BeaconGeo beaconGeo = EstimoteService.getBeaconGeo();
        // A null position gives an entry with a null event; otherwise the entry carries the same
        // jump event that onCreate posts.
        if (beaconGeo == null) {
            addEntry(list, getString(R.string.where_am_i_unknown), null);
        } else {
            addEntry(list, getString(R.string.where_am_i_show, beaconGeo.getCodicePadiglione()),
                    new MainActivity.EventTransactToPavillion(beaconGeo.getCodicePadiglione(), beaconGeo));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop, because greenrobot
        // EventBus rejects a second register of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(MainActivity.EventImHereStateChanged event) {
        refresh();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.home_where_am_i);
    }
}
