/*
 * Tests the two list dialogs. ListDialogActivity takes Parcelable beans under "key_data", shows
 * each stand's name, and finishes with the chosen bean under the same key, using RESULT_CANCELED.
 * ListDialogActivityV2 is given key/value pairs through getIntent and returns the chosen pair,
 * read with getData, using RESULT_OK.
 */
package com.dravonor.android.views;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dravonor.android.R;
import com.dravonor.android.database.bean.Stand;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListDialogActivityTest {

    @Test
    public void returnsTheChosenBeanWithResultCanceled() {
        ArrayList<Stand> stands = new ArrayList<>();
        // The beans are built by Gson from the JSON keys nome_padiglione and nome_stand; the
        // adapter item "B12" shows that the list displays nome_stand.
        stands.add(new Gson().fromJson("{\"nome_padiglione\":\"Hall 1\",\"nome_stand\":\"A10\"}", Stand.class));
        stands.add(new Gson().fromJson("{\"nome_padiglione\":\"Hall 1\",\"nome_stand\":\"B12\"}", Stand.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListDialogActivity.class)
                .putParcelableArrayListExtra("key_data", stands);
        ListDialogActivity activity = Robolectric.buildActivity(ListDialogActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list_dialog_list);

        assertEquals("B12", list.getAdapter().getItem(1));
        // Clicks position 1 (id 1) with no view, which selects the second stand.
        list.performItemClick(null, 1, 1);

        assertTrue(activity.isFinishing());
        // Even with a choice made, the result code is RESULT_CANCELED, so callers of this dialog
        // must read the bean from the result intent rather than test for RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        Stand chosen = shadowOf(activity).getResultIntent().getParcelableExtra("key_data");
        assertEquals("B12", chosen.getNomeStand());
    }

    @Test
    public void v2ReturnsTheChosenKeyAndValueWithResultOk() {
        // The key is a Date and the value is only its label. The returned key must equal the same
        // instant.
        Date day = new Date(1_700_000_000_000L);
        ArrayList<ListDialogActivityV2.ListDialogKeyValue> items = new ArrayList<>();
        items.add(new ListDialogActivityV2.ListDialogKeyValue(new Date(0), "01/01/1970"));
        items.add(new ListDialogActivityV2.ListDialogKeyValue(day, "14/11/2023"));
        Intent intent = ListDialogActivityV2.getIntent(RuntimeEnvironment.getApplication(), items);
        ListDialogActivityV2 activity = Robolectric.buildActivity(ListDialogActivityV2.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list_dialog_list);

        list.performItemClick(null, 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ListDialogActivityV2.ListDialogKeyValue chosen = ListDialogActivityV2.getData(shadowOf(activity).getResultIntent());
        assertEquals(day, chosen.getKey());
        assertEquals("14/11/2023", chosen.getValue());
    }
}
