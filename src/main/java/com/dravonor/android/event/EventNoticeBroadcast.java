package com.dravonor.android.event;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravonor.android.R;
import com.dravonor.android.services.NotificationsHelper;

/**
 * Fired by the alarm MainActivity sets two hours before a checked event: shows a notification
 * with the event title carried under "key_event".
 */
public class EventNoticeBroadcast extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 2001;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, NotificationsHelper.getDefaultNotificationBuilder(context)
                .setSmallIcon(R.drawable.notif_icon)
                .setContentTitle(intent.getStringExtra("key_event"))
                .setContentText(context.getString(R.string.event_notice_text))
                .setAutoCancel(true)
                .build());
    }
}
