/*
 * Launches the app through AppHost, prints the top screen's class and the decor view's texts, then
 * draws that view into a bitmap saved as PNG.
 */
package com.oblafen.mengma;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: runs the app with Robolectric as its host, against the backend
 * replacement, and prints the first screen after the splash (texts, and target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.launch().get();
        View window = activity.getWindow().getDecorView();
        System.out.println("=== " + AppHost.top(activity).getClass().getSimpleName() + " ===");
        System.out.print(AppHost.texts(window));
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target folder does not exist yet.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen saved to target/start-screen.png ===");
    }
}
