/*
 * A text page for the Trendvision essentials with fixed resources. Its title string also labels
 * the essentials entry in TrendvisionFragment.
 */
package com.dravonor.android.trendvision;

import com.dravonor.android.R;
import com.dravonor.android.TextPageFragment;

public class TrendvisionEssentialsFragment extends TextPageFragment {

    @Override
    protected CharSequence getPageText() {
        return getString(R.string.trendvision_essentials_text);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.trendvision_essentials_title);
    }
}
