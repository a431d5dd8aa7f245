/*
 * Backs a ViewPager with a FragmentStatePagerAdapter that builds an InfoPageFragment from the Info
 * at each position, passing title, text and menu url as arguments. loadData refills the shared
 * mInfos list from the database, notifies the adapter and jumps to the start offset. It runs once
 * from onCreateView and again whenever StoredInfoFragment reports newly downloaded infos.
 */
package com.dravonor.android.info;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Info;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per stored info, in the order of DatabaseManager.getInfo(), opened at "key_offset".
 */
public class InfoDetailPagerFragment extends StoredInfoFragment {
    /**
     * Shared by the adapter and loadData; final and refilled in place so the adapter always reads
     * the current list.
     */
    private final List<Info> mInfos = new ArrayList<>();
    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_details_pager, container, false);
        mViewPager = view.findViewById(R.id.view_pager);
        // The child fragment manager makes the pages belong to this fragment; with this behavior
        // only the visible page is resumed.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                Info info = mInfos.get(position);
                Bundle args = new Bundle();
                args.putString("key_title", info.getTitolo());
                args.putString("key_text", info.getTesto());
                args.putString("key_menu_url", info.getMenuUrl());
                Fragment page = new InfoPageFragment();
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                return mInfos.size();
            }
        });
        // Must follow setAdapter, since loadData calls getAdapter().notifyDataSetChanged().
        loadData();
        return view;
    }

    @Override
    protected void loadData() {
        mInfos.clear();
        mInfos.addAll(DatabaseManager.getInstance(getContext()).getInfo());
        mViewPager.getAdapter().notifyDataSetChanged();
        // Every reload jumps back to key_offset, so after a download event the pager returns to
        // the opened info even if the user had swiped on.
        mViewPager.setCurrentItem(getArguments().getInt("key_offset"));
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.info_title_upper);
    }

    public static class InfoPageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.info_detail_page, container, false);
            ((TextView) view.findViewById(R.id.info_page_title)).setText(getArguments().getString("key_title"));
            ((TextView) view.findViewById(R.id.info_page_text)).setText(getArguments().getString("key_text"));
            final String menuUrl = getArguments().getString("key_menu_url");
            View menuButton = view.findViewById(R.id.info_page_menu);
            // Hidden when the info has no menu url; a tap posts an
            // EventTransactToRestaurantMenuFragment with the parsed url on the default EventBus.
            menuButton.setVisibility(menuUrl != null ? View.VISIBLE : View.GONE);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new MainActivity.EventTransactToRestaurantMenuFragment(Uri.parse(menuUrl)));
                }
            });
            return view;
        }
    }
}
