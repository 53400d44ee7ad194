/*
 * Runs one scripted launch with three stub HTTP servers up. The privacy gate is passed when it is
 * shown, and otherwise the splash countdown is waited out. The servers stop in the finally block
 * even when a step throws, which frees their ports for the next run.
 */
package com.brilarix.notes.notebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import loopback.ColorServer;
import loopback.GiftListServer;
import loopback.PrivacyServer;

/**
 * The start command (README): starts the app in Robolectric as a phone's launcher does, with the stub
 * servers on loopback, follows it from the splash to the main screen and saves a PNG of each screen it
 * passes under target/screens. It is not a test and asserts nothing; surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer gifts = GiftListServer.start();
        HttpServer colors = ColorServer.start();
        HttpServer privacy = PrivacyServer.start();
        try {
            // The same intent a launcher would send, resolved from the manifest's launcher
            // activity.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = Ui.launch(launch);
            save(splash, "1-splash");
            View start = splash.findViewById(R.id.btn_start);
            // btn_start is present and shown only on the gated first start; a later start has none
            // and moves on by itself after the countdown, which 3500 ms covers.
            if (start != null && start.isShown()) {
                // The privacy box is ticked before start is tapped, as StartTest does to get
                // through the gate.
                splash.findViewById(R.id.cb_privacy).performClick();
                save(splash, "2-privacy-ticked");
                start.performClick();
            } else {
                Ui.pass(3500);
            }
            Activity main = Ui.follow(splash);
            save(main, "3-main");
            ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).open();
            save(main, "4-drawer");
        } finally {
            // stop(0) closes each server at once without waiting for open exchanges.
            privacy.stop(0);
            colors.stop(0);
            gifts.stop(0);
        }
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size in pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // View animations start on their first frame: draw one, let them run, then draw the screen.
        root.draw(new Canvas(bitmap));
        Ui.pass(600);
        // Clears the first frame so the second draw does not blend over it.
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // Creates target/screens on first use; an existing folder is left as is.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }
}
