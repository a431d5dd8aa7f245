/*
 * Layout-less activity that wraps the "key_exhibitor_share_url" extra in a text/plain ACTION_SEND,
 * shows the system chooser and finishes right away, leaving the chooser on top.
 */
package com.dravonor.android.exhibitors;

import android.content.Intent;
import android.os.Bundle;

import com.dravonor.android.BaseActivity;
import com.dravonor.android.R;

/**
 * Offers the exhibitor's share url to the apps that take text, then closes.
 */
public class ShareExhibitorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("key_exhibitor_share_url"));
        startActivity(Intent.createChooser(send, getString(R.string.share_exhibitor_chooser)));
        finish();
    }
}
