/*
 * Share-only activity with no layout: it reads the event by id from DatabaseManager, builds a
 * text/plain ACTION_SEND with the title as subject and title, start date and place as body, shows
 * the chooser and finishes at once.
 */
package com.dravonor.android.event_v2.detail.share;

import android.content.Intent;
import android.os.Bundle;

import com.dravonor.android.BaseActivity;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Event;

import java.text.SimpleDateFormat;

/**
 * Offers the event's title, date and place to the apps that take text, then closes. The event
 * code arrives under "key_exhibitor_id".
 */
public class ShareEventV2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Event event = DatabaseManager.getInstance(this).getEvent(getIntent().getIntExtra("key_exhibitor_id", 0));
        // Date part fixed as day/month/year, followed by a space and the time pattern from the
        // time_format string resource.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy " + getString(R.string.time_format));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, event.getTitolo());
        // Three lines joined by newlines: title, formatted start, place.
        send.putExtra(Intent.EXTRA_TEXT, event.getTitolo() + "\n" + format.format(event.getDataInizio()) + "\n" + event.getLuogo());
        startActivity(Intent.createChooser(send, getString(R.string.share_event_chooser)));
        finish();
    }
}
