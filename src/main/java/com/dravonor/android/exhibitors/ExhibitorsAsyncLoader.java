/*
 * AsyncTaskLoader that returns every stored ExhibitorSmall from
 * DatabaseManager.getAllExhibitorSmall() on its background thread.
 */
package com.dravonor.android.exhibitors;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.ExhibitorSmall;

import java.util.List;

/**
 * Reads every stored exhibitor off the main thread.
 */
public class ExhibitorsAsyncLoader extends AsyncTaskLoader<List<ExhibitorSmall>> {

    public ExhibitorsAsyncLoader(Context context) {
        super(context);
    }

    @Override
    public List<ExhibitorSmall> loadInBackground() {
        // Runs off the main thread, so the database read does not block the UI.
        return DatabaseManager.getInstance(getContext()).getAllExhibitorSmall();
    }
}
