package com.dravonor.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravonor.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start on this machine (not a test): Robolectric hosts the app. It starts the stand-in
 * server, launches MainActivity as the launcher intent does, taps the views whose texts -Dclick names
 * (comma-separated, in order; "id:user_email=anna@example.com" types into the view with that id instead),
 * runs the services the app starts, follows the activities and dialogs those taps open, prints the visible texts and writes target/screen.png.
 * Launch extras: -Dextras=key=value,... (true/false become booleans).
 * Run: mvn -q test -Dtest=Launcher [-Dclick=...] [-Dextras=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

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
        List<Activity> activities = new ArrayList<>();
        activities.add(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
        settle();
        for (String label : System.getProperty("click", "").split(",")) {
            Activity activity = activities.get(activities.size() - 1);
            View root = screen(activity);
            if (label.startsWith("id:")) {
                String[] kv = label.substring(3).split("=", 2);
                ((TextView) root.findViewById(activity.getResources().getIdentifier(kv[0], "id", activity.getPackageName()))).setText(kv[1]);
                continue;
            }
            View target = find(root, label);
            if (target == null) {
                System.out.println("No visible view shows \"" + label + "\"");
                break;
            }
            while (!target.isClickable() && target.getParent() instanceof View
                    && !(target.getParent() instanceof AdapterView)) {
                target = (View) target.getParent();
            }
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
            } else {
                target.performClick();
            }
            settle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (activity.isFinishing()) {
                activities.remove(activity);
            }
            if (started != null && started.getComponent() != null) {
                activities.add(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup().get());
                settle();
            }
        }
        View root = screen(activities.get(activities.size() - 1));
        System.out.println("---- screen ----");
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String text : texts) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- saved " + png.getAbsolutePath() + " ----");
    }

    /** The showing dialog's window, else the activity's. */
    private static View screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /**
     * Runs the services the app started, as the system would, and lets background downloads come back and
     * the main looper run what they post.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, i);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static View find(View view, String label) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && label.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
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
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
