/*
 * Drives the SDK end to end in one JVM test. A local server is started and its url published as a
 * system property. GameActivity is built, which starts the SDK, and the test then pumps the main
 * looper until the SDK asks to open a screen. That screen is built from the same intent, rendered
 * to a PNG by save, and its guest button is clicked. The test then pumps again until the game's
 * log shows the login callback, and the server is stopped in finally on every path.
 */
package com.example.game;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * Runs the example host: starts the stand-in server, opens GameActivity under Robolectric, lets
 * the SDK start and open its login screen, saves the screen as target/example-host.png, signs in
 * as a guest and prints what the game is told.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHostRunner {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(0);
        // Set before the activity is built, because building it already runs onCreate and with it
        // the SDK start.
        System.setProperty("qg.server.url", server.url());
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            Intent login = null;
            // Each pass waits 50 ms, runs what is queued on the main looper, then takes the next
            // intent the game started; 100 passes give the SDK about 5 seconds (100 × 50 ms).
            for (int i = 0; i < 100 && login == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                login = shadowOf(game).getNextStartedActivity();
            }
            if (login == null) {
                throw new AssertionError("the SDK opened no login screen");
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(login.getComponent().getClassName());
            // The login screen is built with the same intent the SDK started it with, so it sees
            // whatever that intent carries.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, login).setup();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("[host] login screen: " + screen.getSimpleName());
            save(controller.get().getWindow().getDecorView(), new File("target/example-host.png"));
            // the player taps "Play as guest": the game is told of the login
            controller.get().findViewById(com.torrora.android.sdk.R.id.ll_guest_login_new).performClick();
            // Same pumping as above, but it stops as soon as the log holds onLoginFinished, and it
            // ends after about 5 seconds whether or not that line appeared.
            for (int i = 0; i < 100 && !game.log.getText().toString().contains("onLoginFinished"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Lays the view out at a fixed 1080 × 1920 pixels, since a view that was never attached to a
     * real window has no size. It then draws the view into an ARGB_8888 bitmap and writes it as
     * PNG, creating the parent folder first.
     */
    private static void save(View view, File file) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] saved " + file.getAbsolutePath());
    }
}
