/*
 * Shows one Around me item, chosen by an index kept in the fragment arguments so the choice
 * survives recreation.
 */
package com.dravonor.android.around_me.list;

import android.os.Bundle;

import com.dravonor.android.R;
import com.dravonor.android.TextPageFragment;

/**
 * One Around me item: its title from around_me_entries, its text from around_me_texts.
 */
public class AroundMeListFragment extends TextPageFragment {

    public static AroundMeListFragment getInstance(int index) {
        AroundMeListFragment fragment = new AroundMeListFragment();
        Bundle args = new Bundle();
        args.putInt("key_index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected CharSequence getPageText() {
        // around_me_texts must have an item at every index of around_me_entries; a shorter array
        // throws ArrayIndexOutOfBoundsException here.
        return getResources().getStringArray(R.array.around_me_texts)[getArguments().getInt("key_index")];
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getStringArray(R.array.around_me_entries)[getArguments().getInt("key_index")];
    }
}
