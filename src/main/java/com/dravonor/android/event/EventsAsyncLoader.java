/*
 * AsyncTaskLoader that, on its background thread, returns the stored events of the type given at
 * construction, queried through the DatabaseManager singleton.
 */
package com.dravonor.android.event;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Event;

import java.util.List;

/**
 * Reads the stored events of one event type off the main thread.
 */
public class EventsAsyncLoader extends AsyncTaskLoader<List<Event>> {

    /**
     * Fixed for the loader's lifetime; loading another type needs a new loader instance.
     */
    private final int mType;

    public EventsAsyncLoader(Context context, int type) {
        super(context);
        mType = type;
    }

    @Override
    public List<Event> loadInBackground() {
        return DatabaseManager.getInstance(getContext()).getEventsByType(mType);
    }
}
