package com.dravonor.android;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravonor.android.database.bean.User;
import com.dravonor.android.network.ResultCallback;
import com.dravonor.android.network.ViOroNetworkManager;
import com.dravonor.android.preferences.UserDataManager;
import com.dravonor.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the screen tests: the stand-in server, the app, waiting, lay-out, log-in. */
public abstract class ScreenTestBase {
    /**
     * JUnit creates a new instance for each test method, so this is read once per test.
     */
    protected final Application mApp = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> mController;
    protected MainActivity mActivity;

    @Before
    public void startServer() {
        StandInServer.stop(); // each test starts from the data file
        StandInServer.start();
    }

    @After
    public void closeApp() {
        // Takes the activity through pause, stop and destroy so its fragments end before the next
        // launch; the null check lets this run when no app was started.
        if (mController != null) mController.pause().stop().destroy();
        mController = null;
    }

    protected void startApp(Intent intent) {
        closeApp();
        // A null intent is allowed, as CommunityTest passes one.
        mController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mActivity = mController.get();
    }

    protected static void post(Object event) {
        EventBus.getDefault().post(event);
        idle();
    }

    protected Fragment shown() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs posted work until the condition holds (at most 5 s). */
    protected static void waitFor(BooleanSupplier condition) {
        // The 5 s limit is wall-clock time: each round runs queued main-looper work, checks the
        // condition, then sleeps 20 ms (20_000_000 ns) so other threads can progress; the assert
        // fails once the deadline passes.
        long end = System.currentTimeMillis() + 5000;
        for (idle(); !condition.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            LockSupport.parkNanos(20_000_000L);
        }
    }

    protected static void layOut(View view, int height) {
        // Measures exactly 480 px wide by the given height and lays out at the origin, so a
        // RecyclerView builds holders that tests can then find by adapter position.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    /** Logs in on the stand-in and saves the user, as LoginFragment does. */
    protected void logIn(String user) {
        // Clearing stored user data first means isLogged turns true only after this login saves
        // its user.
        UserDataManager.deleteAllValues(mApp);
        ViOroNetworkManager.getInstance(mApp).login(user + "@example.com", user + "123", "SIG", new ResultCallback<User>() {
            @Override
            public void onSuccess(User result) {
                UserDataManager.saveUser(result, mApp);
            }

            @Override
            public void onError(int errorCode) {
                throw new AssertionError("login " + errorCode);
            }
        });
        waitFor(() -> UserDataManager.isLogged(mApp));
    }
}
