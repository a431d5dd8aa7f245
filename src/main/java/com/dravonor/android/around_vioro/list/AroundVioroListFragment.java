/*
 * Lists the titles of the stored infos of one type and opens an info's detail when it is tapped.
 * The infos are read once, when the view is built.
 */
package com.dravonor.android.around_vioro.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravonor.android.CustomActionBarFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Info;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored infos of one type ("key_type"), by title.
 */
public class AroundVioroListFragment extends CustomActionBarFragment {

    public static AroundVioroListFragment getInstance(int type) {
        AroundVioroListFragment fragment = new AroundVioroListFragment();
        Bundle args = new Bundle();
        args.putInt("key_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The type is read from the arguments, so the same list is built again after recreation.
        final int type = getArguments().getInt("key_type");
        // infos and titles are filled in step, so one list position indexes both. Their order is
        // the stored order that getInfo returns.
        final List<Info> infos = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (Info info : DatabaseManager.getInstance(getContext()).getInfo()) {
            if (info.getType() == type) {
                infos.add(info);
                titles.add(info.getTitolo());
            }
        }
        // Built in code with no layout. The adapter uses titles as its backing list.
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        // The lambda uses final locals captured when the view was built, and it posts both the
        // type and the tapped info's id.
        list.setOnItemClickListener((parent, view, position, id) ->
                EventBus.getDefault().post(new MainActivity.EventTransactToAroundVioroDetail(type, infos.get(position).getId())));
        return list;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.around_vioro_title);
    }
}
