package com.dravonor.android.network.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Info;
import com.dravonor.android.network.ResultCallback;
import com.dravonor.android.network.ViOroNetworkManager;
import com.dravonor.android.preferences.UserDataManager;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Downloads the infos, stores them in place of the old ones, saves the refresh time and posts
 * EventInfoUpdated on the main thread. A failed download changes nothing.
 */
public class InfoDownloadIntentService extends Service {

    /** The stored infos have been replaced. */
    public static class EventInfoUpdated {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        ViOroNetworkManager.getInstance(this).getInfos(new ResultCallback<List<Info>>() {
            @Override
            public void onSuccess(List<Info> result) {
                DatabaseManager.getInstance(InfoDownloadIntentService.this).rewriteAllInfo(result);
                UserDataManager.saveLastInfosRefresh(System.currentTimeMillis(), InfoDownloadIntentService.this);
                EventBus.getDefault().post(new EventInfoUpdated());
                stopSelf(startId);
            }

            @Override
            public void onError(int errorCode) {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
