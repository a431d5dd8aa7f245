/*
 * Shows one champion's name, HTML description and photo. onCreateView first shows the record
 * DatabaseManager holds for the id, if any, then asks ViOroNetworkManager for fresh details. A
 * successful result is written back to the database and redrawn into the same views, so the screen
 * is filled twice when both sources have data. Network errors are ignored, leaving whatever the
 * stored record showed, or empty views if there was none.
 */
package com.dravonor.android.event_v2.champion;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravonor.android.CustomActionBarFragment;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.EventChampion;
import com.dravonor.android.network.ResultCallback;
import com.dravonor.android.network.ViOroNetworkManager;
import com.koushikdutta.ion.Ion;

/**
 * One champion of an event: the stored record at once, then the server's.
 */
public class EventChampionDetailV2Fragment extends CustomActionBarFragment {

    private static final String KEY_CHAMPION_ID = "key_champion_id";

    private ImageView mPhoto;
    private TextView mName;
    private TextView mDescription;

    /**
     * Puts the id in the arguments Bundle, which survives fragment re-creation; onCreateView reads
     * it back with getInt.
     */
    public static EventChampionDetailV2Fragment getInstance(int championId) {
        EventChampionDetailV2Fragment fragment = new EventChampionDetailV2Fragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CHAMPION_ID, championId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_champion_detail_v2, container, false);
        mPhoto = view.findViewById(R.id.event_champion_photo);
        mName = view.findViewById(R.id.event_champion_name);
        mDescription = view.findViewById(R.id.event_champion_description);

        // If the key is missing, getInt returns 0 and that id is queried.
        int id = getArguments().getInt(KEY_CHAMPION_ID);
        EventChampion stored = DatabaseManager.getInstance(getContext()).getEventChampion(id);
        if (stored != null) {
            show(stored);
        }
        ViOroNetworkManager.getInstance(getContext()).getEventChampionDetails(id, new ResultCallback<EventChampion>() {
            @Override
            public void onSuccess(EventChampion result) {
                // The callback can arrive after the fragment left its activity; without this check
                // getContext() would be null and the views no longer on screen.
                if (!isAdded()) return;
                DatabaseManager.getInstance(getContext()).addEventChampion(result);
                show(result);
            }

            @Override
            public void onError(int errorCode) {
            }
        });
        return view;
    }

    private void show(EventChampion champion) {
        mName.setText(champion.getNome());
        // A null description becomes empty text instead of being passed to Html.fromHtml, which
        // turns the markup into styled text.
        mDescription.setText(champion.getDescrizione() == null ? "" : Html.fromHtml(champion.getDescrizione()));
        // Ion loads the photo asynchronously into the ImageView; with no url, whatever the view
        // already shows stays.
        if (!TextUtils.isEmpty(champion.getFoto())) {
            Ion.with(mPhoto).load(champion.getFoto());
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.events_upper);
    }
}
