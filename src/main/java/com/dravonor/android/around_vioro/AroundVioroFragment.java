/*
 * Lists the stored infos grouped by type in a plain ListView, and each tap opens the list of that
 * type.
 */
package com.dravonor.android.around_vioro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Info;
import com.dravonor.android.info.StoredInfoFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored infos grouped by type, one row per type labelled by the sections it holds.
 */
public class AroundVioroFragment extends StoredInfoFragment {

    /**
     * Row i of the adapter shows the infos of type mTypes.get(i). loadData rebuilds both together
     * so their positions stay aligned.
     */
    private final List<Integer> mTypes = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                EventBus.getDefault().post(new MainActivity.EventTransactToAroundVioroList(mTypes.get(position))));
        // Called only after the adapter exists, because loadData fills it.
        loadData();
        return list;
    }

    @Override
    protected void loadData() {
        mTypes.clear();
        List<String> labels = new ArrayList<>();
        for (Info info : DatabaseManager.getInstance(getContext()).getInfo()) {
            // Types take rows in the order they are first seen, and each later info of a type
            // appends its section to that row. Example: types 2, 5, 2 with sections A, B, C give
            // the rows "A, C" and "B" with mTypes [2, 5], so tapping the first row posts type 2.
            int index = mTypes.indexOf(info.getType());
            if (index < 0) {
                mTypes.add(info.getType());
                labels.add(info.getSezione());
            } else {
                labels.set(index, labels.get(index) + ", " + info.getSezione());
            }
        }
        mAdapter.clear();
        mAdapter.addAll(labels);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.around_vioro_title);
    }
}
