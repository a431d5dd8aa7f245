/*
 * Lists VIP exhibitors from the local store and fills the store on first use. onActivityCreated
 * checks the store. If it is empty, it downloads the exhibitor list, rewrites the store with it
 * and calls refresh, which rebuilds the list through addEntries. onError does nothing, so after a
 * failed download the list stays empty.
 */
package com.dravonor.android.trendvision;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.dravonor.android.EntryListFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.ExhibitorSmall;
import com.dravonor.android.network.ResultCallback;
import com.dravonor.android.network.ViOroNetworkManager;

import java.util.List;

/**
 * The stored VIP exhibitors, each with its logo_vip_N badge; a tap opens the exhibitor. When no
 * exhibitor is stored yet the list is downloaded and stored first, as the Exhibitors screen does.
 */
public class TrendvisionIconsFragment extends EntryListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!DatabaseManager.getInstance(getContext()).getAllExhibitorSmall().isEmpty()) return;
        ViOroNetworkManager.getInstance(getActivity()).getExhibitorList(new ResultCallback<List<ExhibitorSmall>>() {
            @Override
            public void onSuccess(List<ExhibitorSmall> result) {
                // The reply can arrive after the fragment has been detached; without this check,
                // the store write and refresh would run on a fragment with no host.
                if (!isAdded()) return;
                DatabaseManager.getInstance(getContext()).rewriteAllExhibitorSmall(result);
                refresh();
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }

    @Override
    protected void addEntries(LinearLayout list) {
        for (ExhibitorSmall exhibitor : DatabaseManager.getInstance(getContext()).getAllExhibitorSmall()) {
            if (exhibitor.isVip()) {
                // The badge is looked up by name among the drawables of the package named in the
                // call; e.g. getVip() of 2 looks up logo_vip_2. A missing name gives 0, which sets
                // no left drawable.
                int badge = getResources().getIdentifier("logo_vip_" + exhibitor.getVip(), "drawable", "it.iegexpo.sig");
                addEntry(list, exhibitor.getRagSoc(), new MainActivity.EventTransactToFullExhibitorFragment(exhibitor))
                        .setCompoundDrawablesWithIntrinsicBounds(badge, 0, 0, 0);
            }
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.trendvision_icons_title);
    }
}
