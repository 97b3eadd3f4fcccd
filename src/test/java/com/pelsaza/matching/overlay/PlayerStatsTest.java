/*
 * Tests PlayerStats against the "PersistentData" preferences it writes through PreferencesStore.
 * Each test builds a fresh PlayerStats with stats(), calls it, then rewrites stored keys directly
 * to move its remembered date or last-use time into the past.
 */
package com.pelsaza.matching.overlay;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.pelsaza.matching.MainActivity;
import com.pelsaza.matching.engine.PreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PlayerStats' day and session rules. */
@RunWith(RobolectricTestRunner.class)
public class PlayerStatsTest {

    private final SharedPreferences shared =
            RuntimeEnvironment.getApplication().getSharedPreferences("PersistentData", 0);

    private PlayerStats stats() {
        // A MainActivity made with new has no base context, so getSharedPreferences is overridden
        // to open the test application's preferences, the same file that shared reads.
        return new PlayerStats(new PreferencesStore(new MainActivity() {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return RuntimeEnvironment.getApplication().getSharedPreferences(name, mode);
            }
        }));
    }

    @Test
    public void anActiveDayCountsOncePerDate() {
        PlayerStats stats = stats();
        stats.recordActiveDay();
        stats.recordActiveDay();
        assertEquals(1, shared.getInt("activeDays", 0));
        assertEquals(1, stats.getActiveDays());

        // Storing an older date makes the next call count as a new day, 1 + 1 = 2.
        shared.edit().putString("lastActiveDay", "01/01/2000").commit();
        stats.recordActiveDay();
        assertEquals(2, shared.getInt("activeDays", 0));
    }

    @Test
    public void aSessionEndsAfterHalfAnHourAway() {
        long now = System.currentTimeMillis() / 1000;
        PlayerStats stats = stats();
        stats.addSessionTime(5); // the first use starts session 1
        assertEquals(1, stats.getSessionNumber());

        // 1700 s is under the 1800 s of half an hour, so session 1 goes on and its seconds add up:
        // 5 + 2.5 = 7.5.
        shared.edit().putLong("lastUsageTime", now - 1700).commit();
        stats.addSessionTime(2.5);
        assertEquals(1, stats.getSessionNumber());
        assertEquals(7.5, stats.getSessionSeconds(), 1e-6);

        // 1900 s is over half an hour, so session 2 starts with only the 1 s just added.
        shared.edit().putLong("lastUsageTime", now - 1900).commit();
        stats.addSessionTime(1);
        assertEquals(2, stats.getSessionNumber());
        assertEquals(1.0, stats.getSessionSeconds(), 1e-6);
        assertEquals(2, shared.getInt("sessionNumber", 0));
        // New PlayerStats objects read the same values back, so both were stored and not only held
        // in memory.
        assertEquals(2, stats().getSessionNumber());
        assertEquals(1.0f, stats().getSessionSeconds(), 1e-6);
    }
}
