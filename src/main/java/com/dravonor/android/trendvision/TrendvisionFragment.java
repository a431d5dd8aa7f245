/*
 * A two-entry menu. addEntries adds the icons entry, then the essentials entry; each is labelled
 * with the matching page's title string and posts a MainActivity event when tapped. Its own title
 * is home_trendvision.
 */
package com.dravonor.android.trendvision;

import android.widget.LinearLayout;

import com.dravonor.android.EntryListFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;

/**
 * Trendvision: its icons and its essentials.
 */
public class TrendvisionFragment extends EntryListFragment {

    @Override
    protected void addEntries(LinearLayout list) {
        addEntry(list, getString(R.string.trendvision_icons_title), new MainActivity.EventTransactToTrendvisionIcons());
        addEntry(list, getString(R.string.trendvision_essentials_title), new MainActivity.EventTransactToTrendvisionEssentials());
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.home_trendvision);
    }
}
