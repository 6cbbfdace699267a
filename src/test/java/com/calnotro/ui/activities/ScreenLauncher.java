/*
 * Builds one activity under Robolectric with native graphics, walks its view tree and any dialog
 * still showing to collect the visible text, prints that text, and saves a PNG of the decor view.
 * The screen comes from the system property screen and defaults to FrontPageActivity. dump is also
 * used by other tests to read what an activity shows.
 */
package com.calnotro.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user does: the launcher activity (or -Dscreen=Name), prints the text on the
 * screen and on any dialog shown over it, and writes target/screenshots/<screen>.png.
 * Not a *Test, so the normal run skips it. Run: mvn -B test -Dtest=ScreenLauncher [-Dscreen=SolarCalculatorActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLauncher {
    @Test
    public void show() throws Exception {
        String name = System.getProperty("screen", "FrontPageActivity");
        // A name containing a dot is taken as a full class name; otherwise it is resolved in this
        // package, so both -Dscreen=SolarCalculatorActivity and the full name work.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                name.contains(".") ? name : "com.calnotro.ui.activities." + name);
        Activity a = Robolectric.buildActivity(cls).setup().get();
        StringBuilder sb = new StringBuilder("=== " + cls.getSimpleName() + " ===\n");
        dump(a.getWindow().getDecorView(), sb);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs that were shown and have since been dismissed are skipped, so only dialogs
            // over the screen are printed.
            if (!d.isShowing()) continue;
            sb.append("--- dialog ---\n");
            dump(d.getWindow().getDecorView(), sb);
        }
        System.out.print(sb);
        System.out.println("[screenshot] " + screenshot(a.getWindow().getDecorView(), cls.getSimpleName()));
    }

    static void dump(View v, StringBuilder sb) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden text
        // never reaches the dump.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty text adds no line; a disabled view gets a suffix, e.g. a greyed button
            // labelled Send prints "Send (disabled)".
            if (t != null && t.length() > 0) sb.append(t).append(v.isEnabled() ? "" : " (disabled)").append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are visited depth-first in child order, so text appears roughly top to
            // bottom as laid out.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb);
        }
    }

    static String screenshot(View root, String name) throws Exception {
        // The bitmap takes the decor view's laid-out size, so this must run after setup has
        // measured and laid it out.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots, relative to the working directory, on first use.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 does not affect the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out.getAbsolutePath();
    }
}
