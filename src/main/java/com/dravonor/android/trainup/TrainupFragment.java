/*
 * A Trainup text page whose body and action bar title are fixed string resources; it is created
 * through its default constructor.
 */
package com.dravonor.android.trainup;

import com.dravonor.android.R;
import com.dravonor.android.TextPageFragment;

public class TrainupFragment extends TextPageFragment {

    @Override
    protected CharSequence getPageText() {
        return getString(R.string.trainup_text);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.home_trainup);
    }
}
