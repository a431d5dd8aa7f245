/*
 * Reads a parcelable list from the intent extra, shows one label per item in a ListView and
 * returns the tapped item. label picks the display text by checking the item's type against six
 * bean classes in turn. Any other type falls back to toString.
 */
package com.dravonor.android.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravonor.android.R;
import com.dravonor.android.database.bean.Merchandise;
import com.dravonor.android.database.bean.Nation;
import com.dravonor.android.database.bean.Pavilion;
import com.dravonor.android.database.bean.Province;
import com.dravonor.android.database.bean.Region;
import com.dravonor.android.database.bean.Stand;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the "key_data" beans by their labels. The chosen bean goes back under "key_data" with
 * RESULT_CANCELED, the code ExhibitorsFragment applies; leaving without a choice returns no data.
 */
public class ListDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_dialog);
        // The caller must supply this extra; a missing extra gives null, and the loop below then
        // throws.
        final ArrayList<Parcelable> items = getIntent().getParcelableArrayListExtra("key_data");
        List<String> labels = new ArrayList<>();
        for (Parcelable item : items) {
            labels.add(label(item));
        }
        ListView list = findViewById(R.id.list_dialog_list);
        // Labels keep the items' order, so a list position indexes the same bean in items.
        list.setAdapter(new ArrayAdapter<>(this, R.layout.item_list_dialog, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result carries the bean itself, which the caller reads back under the same
                // key; e.g. tapping row 2 returns items.get(2).
                setResult(RESULT_CANCELED, new Intent().putExtra("key_data", items.get(position)));
                finish();
            }
        });
    }

    private static String label(Parcelable item) {
        if (item instanceof Nation) return ((Nation) item).getNomeNazione();
        if (item instanceof Region) return ((Region) item).getRegione();
        if (item instanceof Province) return ((Province) item).getProvincia();
        if (item instanceof Pavilion) return ((Pavilion) item).getNomePadiglione();
        if (item instanceof Stand) return ((Stand) item).getNomeStand();
        if (item instanceof Merchandise) return ((Merchandise) item).getDescriz();
        return item.toString();
    }
}
