package com.dravonor.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravonor.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start on this machine (not a test): Robolectric hosts the app. It starts the stand-in
 * server, launches MainActivity as the launcher intent does, taps the views whose texts -Dclick names
 * (comma-separated, in order), prints the visible texts and writes target/screen.png.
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
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        settle();
        for (String label : System.getProperty("click", "").split(",")) {
            if (label.isEmpty()) {
                continue;
            }
            View target = find(root, label);
            if (target == null) {
                System.out.println("No visible view shows \"" + label + "\"");
                break;
            }
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            target.performClick();
            settle();
        }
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

    /** Lets background downloads come back and the main looper run what they post. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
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
