/*
 * Shows one stored info, chosen by the id in the arguments, through the inherited info page.
 */
package com.dravonor.android.around_vioro.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Info;
import com.dravonor.android.info.InfoDetailPagerFragment;

/**
 * One stored info ("key_info_id"), drawn as an info page.
 */
public class AroundVioroDetailFragment extends InfoDetailPagerFragment.InfoPageFragment {

    public static AroundVioroDetailFragment getInstance(int type, int infoId) {
        AroundVioroDetailFragment fragment = new AroundVioroDetailFragment();
        Bundle args = new Bundle();
        args.putInt("key_info_id", infoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Copies the matching info's title, text and menu URL into the arguments before the
        // inherited onCreateView runs. Every info is scanned, so if two infos share the id the
        // later one wins, and if none matches the arguments are left as they were.
        for (Info info : DatabaseManager.getInstance(getContext()).getInfo()) {
            if (info.getId() == getArguments().getInt("key_info_id")) {
                getArguments().putString("key_title", info.getTitolo());
                getArguments().putString("key_text", info.getTesto());
                getArguments().putString("key_menu_url", info.getMenuUrl());
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
