/*
 * Runs as a single Robolectric test on a 360x640 dp xhdpi screen. It builds MainActivity through
 * its full lifecycle and runs the sync service that the activity queued. It then lets the main
 * looper and background threads work for about two seconds before drawing the decor view into a
 * PNG.
 */
package com.fennemex.gifsub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fennemex.gifsub.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for the README's start command: the backend stand-in, the launcher activity and
 * its services, then a screenshot of the launcher screen in target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        LocalBackend.start();
        // setup drives create, start and resume, so the activity has already queued its template
        // sync here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalBackend.runStartedServices();
        // Twenty rounds, each of 100 ms of looper time plus 100 ms of real sleep. This gives work
        // done off the main thread time to post its results before the capture.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the screenshot covers the whole
        // configured window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/launcher.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
