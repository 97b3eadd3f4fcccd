package com.pelsaza.matching;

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
 * ("x,y x,y ..."), prints the game's log and writes a screenshot after the start and after each
 * tap into target/play. It runs the analytics server stand-in, points analytics.url at it and
 * prints each report it receives. Run it with: mvn test -Dtest=Play -Dplay.taps="540,960"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        File dir = new File("target/play");
        dir.mkdirs();

        // the analytics server stand-in on a loopback port; analytics.url points the game at it
        AnalyticsServer analytics = AnalyticsServer.start();
        analytics.onReport(body -> System.out.println("analytics server received: " + body));
        System.setProperty("analytics.url", analytics.url());
        System.out.println("analytics server at " + analytics.url());

        GameHost host = new GameHost();
        host.frames(60);
        host.screenshot(new File(dir, "shot-0.png").getPath());
        System.out.println("screenshot " + new File(dir, "shot-0.png").getAbsolutePath());

        String taps = System.getProperty("play.taps", "").trim();
        int n = 0;
        for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
            String[] xy = tap.split(",");
            host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            host.frames(60);
            File shot = new File(dir, "shot-" + (++n) + ".png");
            host.screenshot(shot.getPath());
            System.out.println("tap " + tap + ": screenshot " + shot.getAbsolutePath());
        }
        analytics.close();
    }
}
