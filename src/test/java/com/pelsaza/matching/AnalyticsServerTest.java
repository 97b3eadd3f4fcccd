/*
 * Runs the game against a local AnalyticsServer stub and checks the JSON reports it receives, and
 * what the game grants from the start-up answer. Each GameHost reads the analytics.url system
 * property when it starts, so a test sets that property before building the host. The @After step
 * closes the server and puts back the property's value from before the test. reports() parses
 * every received body in arrival order and keeps the "data" object of those with the given
 * data_key, so index 0 is the first such report.
 */
package com.pelsaza.matching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.pelsaza.matching.stub.AnalyticsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AnalyticsServerTest {
    /**
     * Read when the instance is made; JUnit makes one instance per test, so this is the value
     * before the test changed it.
     */
    private final String setting = System.getProperty("analytics.url");
    private AnalyticsServer server;

    @After
    public void restoreSetting() {
        // Closing the server first frees its port; a test that failed before starting a server
        // leaves it null.
        if (server != null) server.close();
        // System.setProperty rejects a null value, so a property that was unset is cleared
        // instead.
        if (setting == null) System.clearProperty("analytics.url");
        else System.setProperty("analytics.url", setting);
    }

    private static SharedPreferences prefs() {
        // The same preferences file the game keeps its progress in; mode 0 is private mode.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PersistentData", 0);
    }

    /** The "data" of each report the server received with this data_key. */
    private List<JSONObject> reports(String key) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String body : server.bodies()) {
            JSONObject json = new JSONObject(body);
            // getString throws when a body has no data_key, which fails the test rather than
            // skipping that body.
            if (json.getString("data_key").equals(key)) found.add(json.getJSONObject("data"));
        }
        return found;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so sleep can run inside the lambda given to onReport.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void firstAcceptedStartUpReportGrantsBoostersAndCoinsOnce() throws Exception {
        server = AnalyticsServer.start();
        // server down: nothing is granted
        System.setProperty("analytics.url", "http://127.0.0.1:1/");
        new GameHost().frames(10);
        assertEquals(0, prefs().getInt("insnt", 0));
        assertEquals(0, prefs().getInt("coins", 0));

        System.setProperty("analytics.url", server.url());
        // the answer comes once level 1 shows its HUD, as from a server far away
        server.onReport(body -> sleep(500));
        GameHost host = new GameHost();
        host.frames(10);
        // The report from the failed first run never arrived, so index 0 is this host's report,
        // sent with install "1".
        assertEquals("1", reports("start_up").get(0).getString("install"));
        assertEquals(1, prefs().getInt("insnt", 0));
        assertEquals(800, prefs().getInt("coins", 0));
        for (int i = 0; i < 3; i++) assertEquals(3, prefs().getInt("booster" + i, 0));
        assertTrue(host.shownTexts().contains("3"));
        assertFalse(host.shownTexts().contains("+"));

        // A third start reports install "0" and the coins and booster counts stay as granted, so
        // the grant happens only once.
        new GameHost().frames(10);
        assertEquals("0", reports("start_up").get(1).getString("install"));
        assertEquals(800, prefs().getInt("coins", 0));
        assertEquals(3, prefs().getInt("booster0", 0));
    }

    @Test
    public void levelsReportStartWinAndLoss() throws Exception {
        server = AnalyticsServer.start();
        System.setProperty("analytics.url", server.url());
        GameHost host = new GameHost();
        host.frames(30);
        // level 1, reached for the first time, then won
        while (host.tapFreeTile(true)) { }
        host.frames(30);
        // level 33 with no wheel panel due
        prefs().edit().putInt("mlc", 32).putInt("showWheelPanelTime", (int) (System.currentTimeMillis() / 1000)).commit();
        host = new GameHost();
        host.frames(30);
        // The menu's green button starts the offered level.
        host.shownImages("btn_green").get(0).performClick();
        host.frames(30);
        // level 33 deals many kinds: seven tiles with no three alike fill the tray
        while (host.tapFreeTile(false)) { }
        host.frames(60);

        List<String> seen = new ArrayList<>();
        for (JSONObject level : reports("LevelData")) {
            // The level's rules text is looked up by its number, so each report's colors must
            // match what the level itself defines.
            String colors = new JSONObject(host.activity.tileGame.context.resources.getText(level.getInt("levelNumber")))
                    .getJSONObject("rules").getString("colors");
            assertEquals(colors, level.getString("colors"));
            assertEquals("3", level.getString("version"));
            seen.add(level.getString("levelNumber") + " start " + level.getString("start")
                    + " win " + level.getString("win") + " lose " + level.getString("lose"));
        }
        // Level 1 reports a start and then a win, the win leads straight into a start of level 2,
        // and level 33 reports a start and then a loss.
        assertEquals(List.of("1 start 1 win 0 lose 0", "1 start 0 win 1 lose 0", "2 start 1 win 0 lose 0",
                "33 start 1 win 0 lose 0", "33 start 0 win 0 lose 1"), seen);
    }
}
