package com.dravonor.android.info;

import android.content.Intent;

import com.dravonor.android.CustomActionBarFragment;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.network.services.InfoDownloadIntentService;

import de.greenrobot.event.EventBus;

/**
 * A screen over the stored infos. When none is stored yet (the info screen never opened, or a launch extra
 * at the first start) the infos are downloaded first; the screen reloads when they come.
 */
public abstract class StoredInfoFragment extends CustomActionBarFragment {

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        if (DatabaseManager.getInstance(getContext()).getInfo().isEmpty()) {
            getActivity().startService(new Intent(getContext(), InfoDownloadIntentService.class));
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(InfoDownloadIntentService.EventInfoUpdated event) {
        loadData();
    }

    protected abstract void loadData();
}
