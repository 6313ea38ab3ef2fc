/*
 * Robolectric run that starts the app the way the launcher would and writes the first screen it
 * draws to a PNG file. The server is started first and its address goes into the callflash.server
 * system property before the activity is built. The server is stopped in finally.
 */
package com.jalmezo.callscreen.callflash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * Not a test: the README's run. Starts the stand-in server and the app from the manifest's launcher intent, then
 * saves the screen it shows as a PNG (-Dscreenshot, default target/screen.png). Surefire leaves it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        // Port 0 lets the server pick a free port, which server.port() then reports. It is given
        // the stubs/server-data directory.
        StandInServer server = StandInServer.start(0, new File("stubs/server-data"));
        System.setProperty("callflash.server", "http://127.0.0.1:" + server.port());
        try {
            // The manifest's launcher intent names the entry activity, so the run follows
            // whichever activity the manifest declares.
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class is loaded by name at run time; setup() takes it through create, start,
            // post-create, resume and visible.
            Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
            // Runs main-looper work posted for the first 500 ms of virtual time, such as delayed
            // UI updates, before the capture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View root = activity.getWindow().getDecorView();
            // The bitmap is sized to the decor view's laid-out size; NATIVE graphics mode makes
            // draw() render real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File(System.getProperty("screenshot", "target/screen.png"));
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screen of " + activity.getClass().getSimpleName() + " saved to " + out.getAbsolutePath());
        } finally {
            // Runs even when setup or saving throws, so the port is always freed.
            server.stop();
        }
    }
}
