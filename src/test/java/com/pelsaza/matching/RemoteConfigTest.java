package com.pelsaza.matching;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.j;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RemoteConfigTest {
    private static final String[] KEYS = {"min_version_code", "rate_us_level", "rate_us_gap", "ads_config_3"};

    @After
    public void unpublish() {
        for (String key : KEYS) j.e().publish(key, null);
    }

    @Test
    public void fetchStoresPublishedValues() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PersistentData", 0);
        j.e().publish("min_version_code", "12");
        j.e().publish("rate_us_level", "9");
        j.e().publish("rate_us_gap", "25");
        j.e().publish("ads_config_3", "{\"sessionsData\":[]}");
        new GameHost();
        assertEquals(12, prefs.getInt("min_version_code", 0));
        assertEquals(9, prefs.getInt("rate_us_level", 0));
        assertEquals(25, prefs.getInt("rate_us_gap", 0));
        assertEquals("{\"sessionsData\":[]}", prefs.getString("ads_config", ""));

        // rate_us_level is kept once stored; with nothing published nothing else changes
        unpublish();
        j.e().publish("rate_us_level", "40");
        new GameHost();
        assertEquals(9, prefs.getInt("rate_us_level", 0));
        assertEquals(12, prefs.getInt("min_version_code", 0));
        assertEquals(25, prefs.getInt("rate_us_gap", 0));
        assertEquals("{\"sessionsData\":[]}", prefs.getString("ads_config", ""));
    }
}
