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
        stats.getSize();
        stats.getSize();
        assertEquals(1, shared.getInt("activeDays", 0));
        assertEquals(1, stats.getParent());

        shared.edit().putString("lastActiveDay", "01/01/2000").commit();
        stats.getSize();
        assertEquals(2, shared.getInt("activeDays", 0));
    }

    @Test
    public void aSessionEndsAfterHalfAnHourAway() {
        long now = System.currentTimeMillis() / 1000;
        PlayerStats stats = stats();
        stats.setRotation(5); // the first use starts session 1
        assertEquals(1, stats.getPosition());

        shared.edit().putLong("lastUsageTime", now - 1700).commit();
        stats.setRotation(2.5);
        assertEquals(1, stats.getPosition());
        assertEquals(7.5, stats.getRotation(), 1e-6);

        shared.edit().putLong("lastUsageTime", now - 1900).commit();
        stats.setRotation(1);
        assertEquals(2, stats.getPosition());
        assertEquals(1.0, stats.getRotation(), 1e-6);
        assertEquals(2, shared.getInt("sessionNumber", 0));
        assertEquals(2, stats().getPosition());
        assertEquals(1.0f, stats().getRotation(), 1e-6);
    }
}
