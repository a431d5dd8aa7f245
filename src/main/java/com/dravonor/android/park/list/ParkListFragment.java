/*
 * A text page for the park list whose body and action bar title are fixed string resources;
 * getInstance creates it without arguments.
 */
package com.dravonor.android.park.list;

import com.dravonor.android.R;
import com.dravonor.android.TextPageFragment;

public class ParkListFragment extends TextPageFragment {

    public static ParkListFragment getInstance() {
        return new ParkListFragment();
    }

    @Override
    protected CharSequence getPageText() {
        return getString(R.string.park_list_text);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.park_list_title);
    }
}
