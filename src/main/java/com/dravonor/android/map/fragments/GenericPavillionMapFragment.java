/*
 * Builds a pavilion page: a map view labelled with the pavilion name, followed by one marking
 * entry. getInstance packs the pavilion and any caller extras into the arguments. addEntries reads
 * them back, prefers a stand over a beacon position, and for a beacon shows a marker placed once
 * layout is done.
 */
package com.dravonor.android.map.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravonor.android.EntryListFragment;
import com.dravonor.android.R;
import com.dravonor.android.database.bean.BeaconGeo;
import com.dravonor.android.database.bean.Pavilion;
import com.dravonor.android.database.bean.Stand;

/**
 * One pavilion's map (placeholder art), titled by its name, marking the stand ("stand_key") or
 * the beacon position ("beacon_geo_key") it is given.
 */
public class GenericPavillionMapFragment extends EntryListFragment {

    public static GenericPavillionMapFragment getInstance(Context ctx, Pavilion pavilion, Bundle extras) {
        GenericPavillionMapFragment fragment = new GenericPavillionMapFragment();
        // The extras are copied into a new Bundle, so putting key_pavilion does not alter the
        // caller's bundle; a null extras gives an empty one.
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putParcelable("key_pavilion", pavilion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void addEntries(LinearLayout list) {
        final View map = LayoutInflater.from(getContext()).inflate(R.layout.home_map, list, false);
        ((TextView) map.findViewById(R.id.map_label)).setText(getActionBarTitle());
        list.addView(map);
        Stand stand = getArguments().getParcelable("stand_key");
        final BeaconGeo beaconGeo = getArguments().getParcelable("beacon_geo_key");
        // When both a stand and a beacon position are given, the stand wins and the beacon
        // position is ignored.
        if (stand != null) {
            addEntry(list, getString(R.string.map_stand_mark, stand.getNomeStand()), null);
        } else if (beaconGeo != null) {
            addEntry(list, getString(R.string.map_beacon_mark), null);
            final View marker = map.findViewById(R.id.map_marker);
            marker.setVisibility(View.VISIBLE);
            // x and y are fractions of the map, known once it is laid out.
            map.post(new Runnable() {
                @Override
                public void run() {
                    // The translation shifts the marker from its laid-out place, and half the
                    // marker size is subtracted so that its centre sits on the point. Example: x =
                    // 0.5 on an 800 px wide map with a 40 px marker gives 0.5 * 800 - 20 = 380.
                    marker.setTranslationX(beaconGeo.getX() * map.getWidth() - marker.getWidth() / 2f);
                    marker.setTranslationY(beaconGeo.getY() * map.getHeight() - marker.getHeight() / 2f);
                }
            });
        }
    }

    @Override
    public String getActionBarTitle() {
        // Relies on key_pavilion being set, as getInstance always does; arguments built any other
        // way would fail on this cast and call.
        return ((Pavilion) getArguments().getParcelable("key_pavilion")).getNomePadiglione();
    }
}
