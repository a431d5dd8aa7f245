package com.dravonor.android.trendvision;

import android.widget.LinearLayout;

import com.dravonor.android.EntryListFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.ExhibitorSmall;

/**
 * The stored VIP exhibitors, each with its logo_vip_N badge; a tap opens the exhibitor.
 */
public class TrendvisionIconsFragment extends EntryListFragment {

    @Override
    protected void addEntries(LinearLayout list) {
        for (ExhibitorSmall exhibitor : DatabaseManager.getInstance(getContext()).getAllExhibitorSmall()) {
            if (exhibitor.isVip()) {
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
