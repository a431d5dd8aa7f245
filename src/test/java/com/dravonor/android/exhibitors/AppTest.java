/*
 * Helpers shared by the exhibitor and event screen tests, driving MainActivity through posted
 * navigation events and reading back whatever fragment ends up on top. open starts the app only
 * when no controller exists yet, posts the event, then hands over to top, which calls idle()
 * before reading shown(). The static view helpers look ids up inside a fragment's root view and
 * build their lists index by index through each. share and choose build the activities the app
 * started with Robolectric and route their results back to mActivity.
 */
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
import java.util.function.IntFunction;
import java.util.stream.*;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exhibitor and event screens as MainActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest extends ScreenTestBase {
    /**
     * The date format comes from the network manager, so JSON given to bean parses dates the way
     * the app's network layer does.
     */
    public static final Gson GSON = new GsonBuilder().setDateFormat(ViOroNetworkManager.DATE_FORMAT).create();

    @After
    public void settle() {
        idle(); // reopens ButterKnife's static click guard
    }

    /**
     * The return type is an unchecked cast through top, so the caller's assigned type decides it,
     * and a wrong type fails with ClassCastException at the call site.
     */
    public <T extends Fragment> T open(Object event) {
        // Within one test, later opens reuse the running activity, so fragments stack on its back
        // stack.
        if (mController == null) startApp(new Intent());
        post(event);
        return top();
    }

    /** Opens, then waits for a text in textId. */
    public Fragment openUntil(Object event, int textId) {
        open(event);
        // top() is read again on every poll, so a fragment replaced while loading is still the one
        // checked.
        waitFor(() -> !text(top(), textId).isEmpty());
        return top();
    }

    public <T extends Fragment> T top() {
        // idle() runs before shown(), so the fragment returned reflects transactions queued by a
        // posted event.
        idle();
        return (T) shown();
    }

    public <T extends Fragment> T back() {
        mActivity.getSupportFragmentManager().popBackStackImmediate();
        return top();
    }

    public static boolean hasText(View v, String text) {
        // innerText collects the text of the whole subtree, so contains matches text in any
        // descendant.
        return ShadowView.innerText(v).contains(text);
    }

    public void waitDialog(int text) {
        // Before any dialog has opened, the latest dialog is null, and the first check keeps the
        // poll from throwing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mApp.getString(text)));
    }

    public static <T extends View> T view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    public static String text(Fragment f, int id) {
        return text(f.getView(), id);
    }

    public static <T> List<T> each(int count, IntFunction<T> item) {
        // For example, each(3, f) gives [f(0), f(1), f(2)], and a count of 0 gives an empty list.
        return IntStream.range(0, count).mapToObj(item).collect(Collectors.toList());
    }

    public static List<String> texts(Fragment f, int... ids) {
        return each(ids.length, i -> text(f, ids[i]));
    }

    public static List<Boolean> shown(Fragment f, int... ids) {
        return each(ids.length, i -> view(f, ids[i]).getVisibility() == View.VISIBLE);
    }

    public static void click(Fragment f, int id) {
        view(f, id).performClick();
    }

    public DatabaseManager db() {
        return DatabaseManager.getInstance(mApp);
    }

    public static <T> T bean(Type type, String json) {
        // Every single quote is replaced, including any inside a value, so fixtures can be written
        // inline in Java strings.
        return GSON.fromJson(json.replace('\'', '"'), type);
    }

    public static <T extends Activity> T run(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the menu's share screen; the text it offers. */
    public String share(Class<? extends Activity> type) {
        shadowOf(mActivity).clickMenuItem(R.id.share_social);
        Activity share = run(type, shadowOf(mActivity).getNextStartedActivity());
        assertTrue(share.isFinishing());
        // The activity the share screen started carries the inner intent in EXTRA_INTENT, and that
        // inner intent's EXTRA_TEXT is returned.
        return ((Intent) shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Runs the picker the app started, taps item index; its labels. */
    public List<String> choose(Class<? extends Activity> picker, int index) {
        ShadowActivity shadow = shadowOf(mActivity);
        // A one-element array lets the polling lambda store the match.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // Each poll drains every intent started for result and keeps the last one whose
            // component string ends with the picker's class name followed by the closing brace of
            // ComponentName's text form, skipping any other activities.
            for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
                if (String.valueOf(next.intent.getComponent()).endsWith(picker.getName() + "}")) started[0] = next.intent;
            }
            return started[0] != null;
        });
        Activity shown = run(picker, started[0]);
        ListView list = shown.findViewById(R.id.list_dialog_list);
        // Labels are read before the tap, as each adapter item's toString.
        List<String> labels = each(list.getAdapter().getCount(), i -> list.getAdapter().getItem(i).toString());
        list.performItemClick(null, index, index);
        // The picker's own result code and intent go back to mActivity, and the idle() that
        // follows lets the screen apply them.
        shadow.receiveResult(started[0], shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        idle();
        return labels;
    }
}
