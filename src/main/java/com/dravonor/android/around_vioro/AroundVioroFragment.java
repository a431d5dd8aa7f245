package com.dravonor.android.around_vioro;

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
 * The stored infos grouped by type, one row per type labelled by the sections it holds.
 */
public class AroundVioroFragment extends CustomActionBarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<Integer> types = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (Info info : DatabaseManager.getInstance(getContext()).getInfo()) {
            int index = types.indexOf(info.getType());
            if (index < 0) {
                types.add(info.getType());
                labels.add(info.getSezione());
            } else {
                labels.set(index, labels.get(index) + ", " + info.getSezione());
            }
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) ->
                EventBus.getDefault().post(new MainActivity.EventTransactToAroundVioroList(types.get(position))));
        return list;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.around_vioro_title);
    }
}
