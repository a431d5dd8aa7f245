package com.dravonor.android;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dravonor.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startsOnTheHomeScreen() {
        // The server starts before the activity is built, because setup() drives the activity
        // through create, start and resume.
        StandInServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
        // A count of zero means the home screen is the root of the container, not a pushed entry.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }
}
