package com.dravonor.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravonor.server.StandInServer;
import com.estimote.coresdk.service.BeaconManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start on this machine (not a test): Robolectric hosts the app. It starts the stand-in
 * server, launches MainActivity as the launcher intent does, and does what the user and the system
 * would: -Dclick names, comma-separated and in order (a comma in a label as "\,"), the views to tap by
 * their texts; "id:NAME" taps the view with that id (also "android:NAME"), "id:NAME=text" types into
 * it (or submits a search); "back" presses Back, "drawer" taps the toolbar's navigation button,
 * "alarms" sends the set alarms now. It runs the services the app starts, answers permission requests
 * with Allow, follows the activities and dialogs the taps open and hands results back, prints the
 * intents that leave the app, then the visible texts, the last toast, the notifications and the set
 * alarms, and writes target/screen.png.
 * Launch extras: -Dextras=key=value,... (true/false become booleans). Device stand-ins:
 * -Dbeacons=UUID:major:minor,... in range, -Dscan=TEXT for the camera, -Dpick=FILE for a picked image.
 * Run: mvn -q test -Dtest=Launcher [-Dclick=...] [-Dextras=...] [-Dbeacons=...] [-Dscan=...] [-Dpick=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    private final List<Intent> mRequests = new ArrayList<>();

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] kv = extra.split("=", 2);
            if (kv.length == 2) {
                if (kv[1].equals("true") || kv[1].equals("false")) {
                    intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        mActivities.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        mRequests.add(null);
        settle();
        List<BeaconManager.Beacon> beacons = new ArrayList<>();
        for (String beacon : System.getProperty("beacons", "").split(",")) {
            String[] b = beacon.split(":");
            if (b.length == 3) {
                beacons.add(new BeaconManager.Beacon(b[0], Integer.parseInt(b[1]), Integer.parseInt(b[2])));
            }
        }
        if (!beacons.isEmpty()) {
            BeaconManager.report(beacons);
            settle();
        }
        AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (String entry : System.getProperty("click", "").split("(?<!\\\\),")) {
            String label = entry.replace("\\,", ",");
            if (label.isEmpty()) {
                continue;
            }
            Activity activity = top();
            View root = screen(activity);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (label.equals("back")) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
            } else if (label.equals("drawer")) {
                tap(navigationButton((Toolbar) find(root, v -> v instanceof Toolbar)), label);
            } else if (label.equals("alarms")) {
                for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarmManager).getScheduledAlarms())) {
                    System.out.println("---- alarm sent: " + alarm(alarm) + " ----");
                    shadowOf(alarmManager).fireAlarm(alarm);
                }
            } else if (label.startsWith("id:")) {
                String[] kv = label.substring(3).split("=", 2);
                String[] name = kv[0].split(":", 2);
                View view = root.findViewById(activity.getResources().getIdentifier(name[name.length - 1], "id",
                        name.length == 2 ? name[0] : activity.getPackageName()));
                if (view == null) {
                    System.out.println("No view has the id \"" + kv[0] + "\"");
                    break;
                } else if (kv.length == 1) {
                    if (!tap(view, kv[0])) {
                        break;
                    }
                } else if (view instanceof SearchView) {
                    ((SearchView) view).setQuery(kv[1], true);
                } else {
                    ((TextView) view).setText(kv[1]);
                }
            } else {
                View target = find(root, v -> v instanceof TextView
                        && label.equalsIgnoreCase(((TextView) v).getText().toString().trim()));
                if (target == null) {
                    System.out.println("No visible view shows \"" + label + "\"");
                    break;
                }
                if (!tap(target, label)) {
                    break;
                }
            }
            settle();
            if (mActivities.isEmpty()) {
                System.out.println("---- the app has closed ----");
                return;
            }
        }
        View root = screen(top());
        System.out.println("---- screen ----");
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String text : texts) {
            System.out.println(text);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("---- toast: " + ShadowToast.getTextOfLatestToast() + " ----");
        }
        for (Notification notification : shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class)).getAllNotifications()) {
            CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            System.out.println("---- notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + (text != null ? ": " + text : "") + " ----");
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            System.out.println("---- alarm: " + alarm(alarm) + " ----");
        }
        Bitmap bitmap = draw(root);
        File png = new File("target/screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- saved " + png.getAbsolutePath() + " ----");
    }

    private Activity top() {
        return mActivities.get(mActivities.size() - 1).get();
    }

    /** The showing dialog's window, else the activity's. */
    private static View screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Taps the view, or the clickable view or list row that holds it; false when that one is disabled. */
    private static boolean tap(View target, String label) {
        while (!target.isClickable() && target.getParent() instanceof View
                && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        if (!target.isEnabled()) {
            System.out.println("\"" + label + "\" is disabled");
            return false;
        }
        if (target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            target.performClick();
        }
        return true;
    }

    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Does what the system would while the app works: runs the services it started, answers its
     * permission requests with Allow, starts the activities it opens in the app (handing the scanner
     * -Dscan), prints the intents that leave it (answering a request for content with -Dpick), hands a
     * finished activity's result to the one that asked for it, and lets background downloads come back
     * and the main looper run what they post.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 20 && !mActivities.isEmpty(); i++) {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, i);
            }
            Activity top = top();
            ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            if (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                String[] asked = started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                int[] granted = new int[asked.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                System.out.println("---- permissions allowed: " + String.join(", ", asked) + " ----");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                shadowOf(top).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
            } else if (started != null) {
                follow(top, started);
            }
            // a frame passes: the looper runs what is due and the window is drawn (animations go on)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw(top().getWindow().getDecorView());
            Thread.sleep(50);
            for (int j = mActivities.size() - 1; j > 0; j--) {
                if (mActivities.get(j).get().isFinishing()) {
                    Activity finished = mActivities.remove(j).pause().stop().destroy().get();
                    Intent request = mRequests.remove(j);
                    if (request != null) {
                        shadowOf(mActivities.get(j - 1).get()).receiveResult(request,
                                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    }
                }
            }
            if (mActivities.get(0).get().isFinishing()) {
                mActivities.clear();
            }
        }
    }

    private void follow(Activity from, ShadowActivity.IntentForResult started) throws Exception {
        Intent intent = started.intent;
        // The Facebook sign-in is a service outside the app, though its activity is declared.
        if (from.getPackageManager().resolveActivity(intent, 0) != null && intent.getComponent() != null
                && !intent.getComponent().getClassName().startsWith("com.facebook.")) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            mActivities.add(controller);
            mRequests.add(started.requestCode >= 0 ? intent : null);
            if (controller.get() instanceof ZXingScannerView.ResultHandler && System.getProperty("scan") != null) {
                ((ZXingScannerView.ResultHandler) controller.get()).handleResult(
                        new Result(System.getProperty("scan"), null, null, BarcodeFormat.QR_CODE));
            }
            return;
        }
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("---- leaves the app: " + describe(intent) + (inner != null ? " with " + describe(inner) : "") + " ----");
        if (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) && System.getProperty("pick") != null) {
            shadowOf(from).receiveResult(intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(System.getProperty("pick")))));
        }
    }

    /** The intent's action, target, data and text extras. */
    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(intent.getAction() != null ? intent.getAction() : "");
        if (intent.getComponent() != null) {
            out.append(' ').append(intent.getComponent().getClassName());
        }
        if (intent.getData() != null) {
            out.append(' ').append(intent.getData());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                if (intent.getExtras().get(key) instanceof CharSequence) {
                    out.append(' ').append(key).append("=\"").append(intent.getExtras().get(key)).append('"');
                }
            }
        }
        return out.toString().trim();
    }

    private static String alarm(ShadowAlarmManager.ScheduledAlarm alarm) {
        Intent target = shadowOf(alarm.operation).getSavedIntent();
        return new Date(alarm.getTriggerAtMs()) + " -> " + describe(target);
    }

    /** The visible view that matches, the top-most first (as a touch finds it). */
    private static View find(View view, Predicate<View> match) {
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            texts.add("web page " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
