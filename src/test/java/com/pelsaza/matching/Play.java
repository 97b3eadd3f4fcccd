/*
 * Runs one scripted session of the game and records it, for looking at the screens by hand rather
 * than for asserting anything. The analytics server is started and its URL is set as a system
 * property before the GameHost is built, so the game has the address from its first frame. Each
 * whitespace-separated token in play.taps becomes either a back-key press or a tap at x,y. Every
 * step is followed by 60 frames and then a numbered screenshot. Console output mixes the game's
 * log, the reports the server receives and the screenshot paths.
 */
package com.pelsaza.matching;

import android.view.KeyEvent;
import android.view.View;

import com.pelsaza.matching.stub.AnalyticsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The start: runs MainActivity in Robolectric, taps the screen points given in -Dplay.taps
 * ("x,y x,y ...", where the word back presses the back key), prints the game's log and writes a
 * screenshot after the start and after each tap or back into target/play. It runs the analytics
 * server stand-in, points analytics.url at it and prints each report it receives. Run it with:
 * mvn test -Dtest=Play -Dplay.taps="540,960 back"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

    @Test
    public void play() throws Exception {
        // Sends android.util.Log output to the console, so the game's log lines appear next to
        // this method's own prints.
        ShadowLog.stream = System.out;
        File dir = new File("target/play");
        dir.mkdirs();

        // the analytics server stand-in on a loopback port; analytics.url points the game at it
        AnalyticsServer analytics = AnalyticsServer.start();
        analytics.onReport(body -> System.out.println("analytics server received: " + body));
        // Set before the host below is created, so any read of analytics.url during start-up
        // already finds the server.
        System.setProperty("analytics.url", analytics.url());
        System.out.println("analytics server at " + analytics.url());

        GameHost host = new GameHost();
        // Sixty frames run before the first screenshot, so shot-0 shows the screen after start-up
        // rather than its first frame.
        host.frames(60);
        host.screenshot(new File(dir, "shot-0.png").getPath());
        System.out.println("screenshot " + new File(dir, "shot-0.png").getAbsolutePath());

        String taps = System.getProperty("play.taps", "").trim();
        int n = 0;
        // An empty property must give no tokens, because "".split gives one empty token, and
        // Float.parseFloat("") would throw in the tap branch.
        for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
            if (tap.equals("back")) {
                // the key down and up reach the window as a device's back key does
                View root = host.activity.getWindow().getDecorView();
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                host.settle();
            } else {
                // "540,960" becomes x 540 and y 960; a token with no comma makes xy[1] throw,
                // which ends the run.
                String[] xy = tap.split(",");
                host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            }
            host.frames(60);
            // Pre-increment numbers the step shots from 1, so shot-0 remains the start-up screen.
            File shot = new File(dir, "shot-" + (++n) + ".png");
            host.screenshot(shot.getPath());
            System.out.println("tap " + tap + ": screenshot " + shot.getAbsolutePath());
        }
        analytics.close();
    }
}
