package com.dravonor.android.trendvision;

import com.dravonor.android.R;

/**
 * The single-page Trendvision: the VIP list straight away.
 */
public class TrendvisionSingleFragment extends TrendvisionIconsFragment {

    @Override
    public String getActionBarTitle() {
        return getString(R.string.home_trendvision);
    }
}
