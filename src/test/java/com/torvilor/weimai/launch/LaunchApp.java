package com.torvilor.weimai.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import java.util.List;

/**
 * Not a test (the name does not match surefire's includes): started by AppLauncher.main().
 * Starts the launcher activity from the manifest and prints the visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for the optional screenshot; tests keep the default
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(ctx.getPackageName());
        String override = System.getProperty("launch.activity");
        String className;
        if (override != null && !override.isEmpty()) {
            className = override;
        } else {
            List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
            }
            className = found.get(0).activityInfo.name;
        }
        intent.setClassName(ctx, className);
        System.out.println("[launch] application = " + ctx.getClass().getName());
        System.out.println("[launch] activity    = " + className);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[launch] title       = " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        dump(root, 0);
        String shot = System.getProperty("launch.screenshot");
        if (shot != null && !shot.isEmpty()) {
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File file = new File(shot);
            try (OutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[launch] screenshot  = " + file.getAbsolutePath()
                    + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
        }
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            String id = v.getId() == View.NO_ID ? "" : " #" + safeName(v);
            System.out.println("[text] " + "  ".repeat(depth) + v.getClass().getSimpleName() + id
                    + ": \"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }
}
