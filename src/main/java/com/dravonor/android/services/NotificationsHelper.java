/*
 * Creates notification builders, making sure the notification channel exists on Android O and
 * later, and uses them to run a service in the foreground with an ongoing low-importance
 * notification. It also subscribes the device to Firebase Cloud Messaging topics: one shared topic
 * plus one language topic picked from the default locale, while leaving the other language topic.
 */
package com.dravonor.android.services;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dravonor.android.R;

import java.util.Locale;

public class NotificationsHelper {

    private static final String TAG = NotificationsHelper.class.getSimpleName();

    /**
     * One fixed id, so each service started with createAndShowForegroundNotification uses the same
     * notification slot.
     */
    private static final int NOTIFICATION_ID = 1002;

    public static NotificationCompat.Builder getDefaultNotificationBuilder(Context context) {
        // Minimum importance only takes effect when this call creates the channel; prepareChannel
        // leaves an existing channel untouched.
        return getNotificationBuilder(context, context.getString(R.string.notification_channel_id), NotificationManager.IMPORTANCE_MIN);
    }

    public static void createAndShowForegroundNotification(Service service, int contentTitleId) {
        NotificationCompat.Builder builder = getNotificationBuilder(service, service.getString(R.string.notification_channel_id), NotificationManager.IMPORTANCE_MIN);
        builder.setOngoing(true)
                .setSmallIcon(R.drawable.notif_icon)
                .setContentTitle(service.getString(contentTitleId))
                .build();
        // Puts the service in the foreground under the fixed id with an ongoing notification
        // titled from the given string resource.
        service.startForeground(NOTIFICATION_ID, builder.build());

    }

    public static void stopForeground(Service service) {
        // Passing true also removes the foreground notification.
        service.stopForeground(true);
    }

    private static NotificationCompat.Builder getNotificationBuilder(Context context, String channelId, int importance) {

        NotificationCompat.Builder builder;
        // Channels exist only from API 26; older versions use the builder without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prepareChannel(context, channelId, importance);
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void prepareChannel(Context context, String id, int importance) {
        final String appName = context.getString(R.string.app_name);
        String description = context.getString(R.string.notification_channel_description);
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created only when missing, so an existing channel keeps the name and
        // importance it was created with.
        if (notificationManager != null
                && notificationManager.getNotificationChannel(id) == null) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(id, appName, importance);

            notificationChannel.setDescription(description);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Subscribes to the shared topic and to the current-language topic, then unsubscribes from the
     * other one; with an Italian locale the device joins the IT topic and leaves EN.
     */
    public static void subscribeTopics() {
        final String ALL_TOPIC = "it.iegexpo.sig.ALL";
        final String TOPIC_PREFIX = "it.iegexpo.sig.";
        Log.d(TAG, "Subscribing to firebase topic: " + ALL_TOPIC);
        FirebaseMessaging.getInstance().subscribeToTopic(ALL_TOPIC);
        String currentTopic = TOPIC_PREFIX + getCurrentTopicLanguage();
        Log.d(TAG, "Subscribing to firebase topic: " + currentTopic);
        FirebaseMessaging.getInstance().subscribeToTopic(currentTopic);
        String wrongTopic = TOPIC_PREFIX + getOtherTopicLanguage();
        Log.d(TAG, "Unsubscribing from firebase topic: " + wrongTopic);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(wrongTopic);
    }

    private static String getCurrentTopicLanguage() {
        // Uppercasing with Locale.US keeps the check independent of the default locale's case
        // rules; any language code starting with "it" gives IT, every other one, such as "de",
        // gives EN.
        if (Locale.getDefault().getLanguage().toUpperCase(Locale.US).startsWith("IT")) {
            return "IT";
        } else {
            return "EN";
        }
    }

    private static String getOtherTopicLanguage() {
        // Always the opposite of getCurrentTopicLanguage, so exactly one language topic is left in
        // subscribeTopics.
        if (getCurrentTopicLanguage().equals("IT")) {
            return "EN";
        } else {
            return "IT";
        }
    }
}
