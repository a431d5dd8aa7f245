/*
 * Picks one key-value item. getIntent packs a list of ListDialogKeyValue under key_items, and
 * onCreate shows each item's value in a ListView. A tap returns that item under key_data with
 * RESULT_OK, and getData casts it back. The key travels with the item, so the caller gets its key
 * without matching labels.
 */
package com.dravonor.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravonor.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Lists the values of ListDialogKeyValue items; the chosen item comes back with RESULT_OK (getData). */
public class ListDialogActivityV2 extends Activity {

    private static final String KEY_ITEMS = "key_items";
    private static final String KEY_DATA = "key_data";

    public static Intent getIntent(Context ctx, ArrayList<ListDialogKeyValue> items) {
        return new Intent(ctx, ListDialogActivityV2.class).putExtra(KEY_ITEMS, items);
    }

    public static ListDialogKeyValue getData(Intent data) {
        // Use only when the result is RESULT_OK: backing out sends RESULT_CANCELED with null data.
        return (ListDialogKeyValue) data.getSerializableExtra(KEY_DATA);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_dialog);
        // Serializable extras lose generic types, hence the unchecked cast. The list must come
        // from getIntent or hold only ListDialogKeyValue items, or the loop throws
        // ClassCastException.
        final ArrayList<ListDialogKeyValue> items = (ArrayList<ListDialogKeyValue>) getIntent().getSerializableExtra(KEY_ITEMS);
        List<String> labels = new ArrayList<>();
        for (ListDialogKeyValue item : items) {
            labels.add(item.getValue());
        }
        ListView list = findViewById(R.id.list_dialog_list);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.item_list_dialog, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(KEY_DATA, items.get(position)));
                finish();
            }
        });
    }

    /**
     * Serializable so a list of them fits in an intent extra; the key is opaque here and is only
     * handed back.
     */
    public static class ListDialogKeyValue implements Serializable {
        private final Serializable mKey;
        private final String mValue;

        public ListDialogKeyValue(Serializable key, String value) {
            mKey = key;
            mValue = value;
        }

        public Serializable getKey() {
            return mKey;
        }

        public String getValue() {
            return mValue;
        }
    }
}
