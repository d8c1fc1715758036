/*
 * The README's start command: Robolectric plays the host and launches MainActivity as the launcher
 * would, lets the splash pass, saves the window as target/main.png and prints its visible texts.
 */
package com.tormenix.islam;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // setup() drives the activity through create, start and resume, so the decor view has been
        // laid out and has a size.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moves the main looper's clock five seconds ahead, so delayed posts run before the window
        // is drawn.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        View root = a.getWindow().getDecorView();
        // In NATIVE graphics mode draw renders real pixels into this bitmap, which is sized from
        // the laid-out decor view.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bmp));
        // The path is relative to the working directory; if the target folder is absent,
        // FileOutputStream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root);
        System.out.println("Window saved as target/main.png");
    }

    /**
     * Walks the tree depth-first; isShown stops at a hidden view, so none of its children print,
     * and empty TextViews are skipped.
     */
    static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
