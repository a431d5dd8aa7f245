// Stand-in for com.et.pushlibrary.RegistrationIDService, a private push-registration library no registry serves.
// A plain service: it logs the registration request and stops; the FCM topics are NotificationsHelper's part.
package com.et.pushlibrary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class RegistrationIDService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("RegistrationIDService", "push registration requested");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
