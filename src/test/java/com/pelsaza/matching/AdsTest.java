/*
 * Robolectric tests of the game's ads flow, driven through GameHost. They seed the PersistentData
 * preferences with an ads config and play to a level. They then check the native ad in the win
 * panel, the level change after the next button, the paid-impression analytics events, a gift-box
 * reward granted only after later frames, and how AdConfig picks a sessions entry and keeps its
 * values when the JSON is broken.
 */
package com.pelsaza.matching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The qualifiers fix screen size and density, so layouts are the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AdsTest {
    /** One session entry: ads from level 1, an interstitial from level 8, one second gaps. */
    public static final String CONFIG = "{\"sessionsData\":[{\"maxSession\":100,\"bannerStartDelay\":0,"
            + "\"bannerActive\":1,\"bannerMinLevel\":1,\"interMinLevel\":8,\"rewardMinLevel\":4,"
            + "\"nativeMinLevel\":1,\"interGap\":20,\"interLoadGap\":1,\"rewardGap\":1,\"rewardLoadGap\":1,"
            + "\"nativeGap\":1,\"nativeLoadGap\":1,\"adsUnits\":{\"banner\":\"banner-1\",\"native\":\"native-1\","
            + "\"inters\":[{\"priority\":5,\"id\":\"inter-1\"}],"
            + "\"rewards\":[{\"priority\":5,\"id\":\"reward-1\",\"networkid\":0}]}}]}";

    /** From the menu, plays level 9 with ads from level 1 and rewarded ads from level 4. */
    public static GameHost playLevel9WithAds() {
        // Written before the GameHost is made, so the values are already present when it starts.
        // The wheel time is stored in seconds since the epoch.
        RuntimeEnvironment.getApplication().getSharedPreferences("PersistentData", 0).edit()
                .putInt("mlc", 8).putString("ads_config", CONFIG)
                .putInt("showWheelPanelTime", (int) (System.currentTimeMillis() / 1000)).commit();
        GameHost host = new GameHost();
        // Runs startup frames before the first green button, the play button here, is looked up
        // and clicked.
        host.frames(30);
        host.shownImages("btn_green").get(0).performClick();
        // Gives the level and the ads 600 frames to load before returning.
        host.frames(600);
        return host;
    }

    @Test
    public void nextShowsAnInterstitialThenLoadsTheNextLevel() {
        // EVENTS is static, so it is cleared first to keep events from other tests from matching.
        FirebaseAnalytics.EVENTS.clear();
        GameHost host = playLevel9WithAds();
        MainActivity activity = host.activity;
        assertEquals(9, activity.tileGame.levelNumber);
        assertTrue(activity.adsController.initialized);
        // The empty loop keeps tapping until tapFreeTile returns false, which should finish the
        // level.
        while (host.tapFreeTile(true)) { }
        host.frames(30);

        // the win panel, with the native ad in ad_unified under it
        assertTrue(host.shownTexts().contains("Level Won"));
        // "Test ad" is the headline of the native ad shown in the win panel.
        assertTrue(host.shownTexts().contains("Test ad"));
        // a native ad with no media content fills the ad view too
        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
        // An anonymous NativeAd whose media content is null checks that populateView still fills
        // the headline.
        activity.adsController.nativeSlot.populateView(new NativeAd("native-1") {
            @Override public MediaContent getMediaContent() { return null; }
        }, adView);
        assertEquals("Test ad", ((TextView) adView.getHeadlineView()).getText().toString());
        host.shownImages("btn_green").get(0).performClick();
        // The level is still 9 right after the click and becomes 10 only after the following
        // frames.
        assertEquals(9, activity.tileGame.levelNumber);
        host.frames(30);
        assertEquals(10, activity.tileGame.levelNumber);
        Bundle paid = null;
        Bundle bannerPaid = null;
        // Scans every recorded event. The last ad_imp_1 event of each format wins.
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.EVENTS) {
            if (e.name.equals("ad_imp_1") && "inter".equals(e.params.getString("ad_format"))) paid = e.params;
            if (e.name.equals("ad_imp_1") && "banner".equals(e.params.getString("ad_format"))) bannerPaid = e.params;
        }
        assertEquals("USD", paid.getString("currency"));
        // The value is compared with a 1e-9 tolerance because it is a double.
        assertEquals(0.01, paid.getDouble("value"), 1e-9);
        // the banner's paid event names its own format
        assertEquals("USD", bannerPaid.getString("currency"));
    }

    @Test
    public void giftBoxPaysOnlyOnceTheRewardIsEarned() {
        // The same PersistentData file that playLevel9WithAds seeds.
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PersistentData", 0);
        GameHost host = playLevel9WithAds();
        host.shownImages("gift_box").get(0).performClick();
        host.frames(60);
        host.shownImages("btn_blue").get(0).performClick();
        // Right after the click no booster has been paid, so the reward is not granted at the
        // click itself.
        assertEquals(0, prefs.getInt("booster1", 0));
        host.frames(30);
        // After 30 more frames, one of each booster has been paid.
        assertEquals(1, prefs.getInt("booster1", 0));
        assertEquals(1, prefs.getInt("booster2", 0));
    }

    /** A session entry whose interGap tells it apart. */
    private static String entry(int maxSession, int interGap) {
        // Cuts the single session object out of CONFIG, from after the first "[" to the brace
        // before the last "]". It then swaps in new maxSession and interGap values. For example,
        // entry(5, 22) gives the object with "maxSession":5 and "interGap":22.
        return CONFIG.substring(CONFIG.indexOf("[{") + 1, CONFIG.lastIndexOf("}]") + 1)
                .replace("\"maxSession\":100", "\"maxSession\":" + maxSession)
                .replace("\"interGap\":20", "\"interGap\":" + interGap);
    }

    @Test
    public void loadConfigTakesTheSessionsEntryAndKeepsValuesOnBrokenJson() {
        GameHost host = new GameHost();
        host.frames(10);
        // The test writes the config straight into the running game's own preferences store.
        com.pelsaza.matching.engine.PreferencesStore prefs = host.activity.tileGame.context.prefs;
        prefs.saveString("ads_config", "{\"sessionsData\":[" + entry(5, 22) + "," + entry(2, 11) + "]}");
        // session 1 and 2 take the entry up to 2, 3..5 the one up to 5, later ones the largest
        int[][] sessionGap = {{1, 11}, {2, 11}, {3, 22}, {5, 22}, {9, 22}};
        for (int[] c : sessionGap) {
            // activeDays and sessionNumber are set to the same value, so the expected entry is the
            // same whichever one AdConfig reads.
            prefs.saveInt("activeDays", c[0]);
            prefs.saveInt("sessionNumber", c[0]);
            // A fresh AdConfig for each row, so no value carries over from the previous row.
            AdConfig config = new AdConfig(prefs, new com.pelsaza.matching.overlay.PlayerStats(prefs));
            config.loadConfig();
            // The session number goes into the message, so a failure names its row.
            assertEquals("session " + c[0], c[1], config.interGap);
        }
        // Loaded with session 9 left from the table, giving interGap 22.
        AdConfig config = new AdConfig(prefs, new com.pelsaza.matching.overlay.PlayerStats(prefs));
        config.loadConfig();
        // The config lacks its closing "]}", so it is broken JSON.
        prefs.saveString("ads_config", "{\"sessionsData\":[" + entry(5, 33));
        config.loadConfig();
        // The broken config leaves the earlier 22 in place.
        assertEquals(22, config.interGap);
    }
}

