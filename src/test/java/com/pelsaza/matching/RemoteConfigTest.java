/*
 * Publishes remote values, starts the game, and checks that they end up in the "PersistentData"
 * preferences. The remote key ads_config_3 is stored under ads_config. A second start, with only a
 * different rate_us_level published, checks that the stored rate_us_level keeps its first value
 * and that keys no longer published keep theirs. The @After method publishes null for every key
 * this test sets.
 */
package com.pelsaza.matching;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RemoteConfigTest {
    /**
     * Lists every key the test publishes, so unpublish can clear each one.
     */
    private static final String[] KEYS = {"min_version_code", "rate_us_level", "rate_us_gap", "ads_config_3"};

    @After
    public void unpublish() {
        // Runs after every test, and is also called inside the test, so that each key gets
        // publish(key, null) before the next game start.
        for (String key : KEYS) FirebaseRemoteConfig.getInstance().publish(key, null);
    }

    @Test
    public void fetchStoresPublishedValues() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PersistentData", 0);
        FirebaseRemoteConfig.getInstance().publish("min_version_code", "12");
        FirebaseRemoteConfig.getInstance().publish("rate_us_level", "9");
        FirebaseRemoteConfig.getInstance().publish("rate_us_gap", "25");
        FirebaseRemoteConfig.getInstance().publish("ads_config_3", "{\"sessionsData\":[]}");
        // Building the host is enough: the stored values are checked straight away, with no frames
        // run.
        new GameHost();
        assertEquals(12, prefs.getInt("min_version_code", 0));
        assertEquals(9, prefs.getInt("rate_us_level", 0));
        assertEquals(25, prefs.getInt("rate_us_gap", 0));
        assertEquals("{\"sessionsData\":[]}", prefs.getString("ads_config", ""));

        // rate_us_level is kept once stored; with nothing published nothing else changes
        unpublish();
        FirebaseRemoteConfig.getInstance().publish("rate_us_level", "40");
        new GameHost();
        assertEquals(9, prefs.getInt("rate_us_level", 0));
        assertEquals(12, prefs.getInt("min_version_code", 0));
        assertEquals(25, prefs.getInt("rate_us_gap", 0));
        assertEquals("{\"sessionsData\":[]}", prefs.getString("ads_config", ""));
    }
}
