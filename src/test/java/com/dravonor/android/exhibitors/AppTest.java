package com.dravonor.android.exhibitors;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.Fragment;

import com.dravonor.android.*;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.network.ViOroNetworkManager;
import com.google.gson.*;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Type;
import java.util.*;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens of exhibitors and events, as MainActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest extends ScreenTestBase {
    public static final Gson GSON = new GsonBuilder().setDateFormat(ViOroNetworkManager.DATE_FORMAT).create();

    @After
    public void settle() {
        idle(); // opens ButterKnife's static click guard again
    }

    /** Starts the app if needed, posts the event, returns the fragment on top. */
    public <T extends Fragment> T open(Object event) {
        if (mController == null) startApp(new Intent());
        post(event);
        return top();
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T top() {
        idle();
        return (T) shown();
    }

    public <T extends Fragment> T back() {
        mActivity.getSupportFragmentManager().popBackStackImmediate();
        return top();
    }

    public static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    public void waitDialog(int text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mApp.getString(text)));
    }

    public static <T extends View> T view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    public static String text(Fragment f, int id) {
        return text(f.getView(), id);
    }

    public static List<String> texts(Fragment f, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(text(f, id));
        return out;
    }

    public static List<Boolean> shown(Fragment f, int... ids) {
        List<Boolean> out = new ArrayList<>();
        for (int id : ids) out.add(view(f, id).getVisibility() == View.VISIBLE);
        return out;
    }

    public static void click(Fragment f, int id) {
        view(f, id).performClick();
    }

    public DatabaseManager db() {
        return DatabaseManager.getInstance(mApp);
    }

    public static <T> T bean(Type type, String json) {
        return GSON.fromJson(json.replace('\'', '"'), type);
    }

    public static <T extends Activity> T run(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the share screen that the menu's share item starts; returns the text it offers once it is closing. */
    public String share(Class<? extends Activity> type) {
        shadowOf(mActivity).clickMenuItem(R.id.share_social);
        Activity share = run(type, shadowOf(mActivity).getNextStartedActivity());
        assertTrue(share.isFinishing());
        return ((Intent) shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Runs the picker the app started, taps item index, hands the result back; returns the labels it listed. */
    public List<String> choose(Class<? extends Activity> picker, int index) {
        ShadowActivity shadow = shadowOf(mActivity);
        Intent[] started = new Intent[1];
        waitFor(() -> {
            for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) started[0] = next.intent;
            return started[0] != null; // the picker comes last
        });
        Activity shown = run(picker, started[0]);
        ListView list = shown.findViewById(R.id.list_dialog_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) labels.add(list.getAdapter().getItem(i).toString());
        list.performItemClick(null, index, index);
        shadow.receiveResult(started[0], shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        idle();
        return labels;
    }
}
