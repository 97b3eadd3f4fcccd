/*
 * Checks the names of the events the game logs to FirebaseAnalytics, read from its static EVENTS
 * list. The list is static, so the test clears it first, before any host starts. A level win, an
 * activity create and a full hour of session time must each appear, the last exactly once.
 */
package com.pelsaza.matching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FirebaseEventsTest {

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        // Events are copied under the list's own lock because the game can log from other threads
        // while the copy runs.
        synchronized (FirebaseAnalytics.EVENTS) {
            for (FirebaseAnalytics.Event e : FirebaseAnalytics.EVENTS) names.add(e.name);
        }
        return names;
    }

    @Test
    public void winsCreatesAndAnHourOfPlayAreLogged() {
        FirebaseAnalytics.EVENTS.clear();
        GameHost host = new GameHost();
        host.frames(30);
        while (host.tapFreeTile(true)) { }
        host.frames(30);
        assertTrue(names().contains("level_win_1"));

        // a second create, at level 6, five seconds short of an hour into this session
        long now = System.currentTimeMillis() / 1000;
        // mlc 5 means level 6, the wheel panel counts as just shown, and sessionSeconds 3595 with
        // a lastUsageTime of now keeps the old session going. The 1400 frames of 17 ms, about 23.8
        // s, then cross the hour mark.
        RuntimeEnvironment.getApplication().getSharedPreferences("PersistentData", 0).edit()
                .putInt("mlc", 5).putInt("showWheelPanelTime", (int) now)
                .putFloat("sessionSeconds", 3595f).putLong("lastUsageTime", now).commit();
        host = new GameHost();
        host.frames(30);
        // Only the prefix is checked; the rest of the name is not fixed here.
        assertTrue(names().stream().anyMatch(name -> name.startsWith("on_create_called_")));
        host.shownImages("btn_green").get(0).performClick();
        host.frames(1400);
        assertEquals(6, host.activity.tileGame.levelNumber);
        // Exactly one event is expected even though many frames pass after the mark.
        assertEquals(1, names().stream().filter("session_time_60_minlevel_5"::equals).count());
    }
}
