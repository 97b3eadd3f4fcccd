/*
 * Holds ad placement settings (level thresholds, reload gaps, and ad unit ids with priorities),
 * starting from the constructor defaults and overwritten by loadConfig. loadConfig reads a JSON
 * string stored under "ads_config" and picks one entry of its sessionsData array by comparing each
 * maxSession with the player's active-day count. It then copies that entry's values into the
 * public fields and merges its unit lists into interUnits and rewardUnits. Readers use the fields
 * directly, and AdManager calls loadConfig again before each preload, show and banner creation, so
 * every call re-parses the stored string.
 */
package com.pelsaza.matching;

import android.util.Log;

import com.pelsaza.matching.engine.PreferencesStore;
import com.pelsaza.matching.overlay.PlayerStats;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfig {
    public int bannerActive;
    public int bannerMinLevel;
    public int interMinLevel;
    public int rewardMinLevel;
    public int interGap;
    public int interLoadGap;
    /**
     * Time a slot's progress must exceed before it may request again; AdManager copies these into
     * each slot's baseGap when it builds the slots. With 0, any positive progress is enough.
     */
    public int rewardLoadGap;
    public int nativeLoadGap;
    public String bannerUnitId;
    public String nativeUnitId;
    /**
     * Kept in descending priority after each successful loadConfig; the defaults below are already
     * in that order (2, 1, 0).
     */
    public ArrayList<AdUnit> interUnits;
    public ArrayList<AdUnit> rewardUnits;

    private PreferencesStore configSource;
    private PlayerStats playerStats;

    public AdConfig(PreferencesStore configSource, PlayerStats playerStats) {
        this.bannerActive = 1;
        this.bannerMinLevel = 1;
        this.interMinLevel = 8;
        this.rewardMinLevel = 4;
        this.interGap = 60;
        this.interLoadGap = 35;
        this.rewardLoadGap = 0;
        this.nativeLoadGap = 10;
        this.bannerUnitId = "YOUR_BANNER_AD_UNIT_ID";
        this.nativeUnitId = "YOUR_NATIVE_AD_UNIT_ID";
        this.interUnits = new ArrayList<AdUnit>();
        this.rewardUnits = new ArrayList<AdUnit>();

        this.configSource = configSource;
        this.playerStats = playerStats;

        interUnits.add(new AdUnit("YOUR_INTER_AD_UNIT_ID_1", 2, 0));
        interUnits.add(new AdUnit("YOUR_INTER_AD_UNIT_ID_2", 1, 0));
        interUnits.add(new AdUnit("YOUR_INTER_AD_UNIT_ID_3", 0, 0));

        rewardUnits.add(new AdUnit("YOUR_REWARD_AD_UNIT_ID_1", 2, 0));
        rewardUnits.add(new AdUnit("YOUR_REWARD_AD_UNIT_ID_2", 1, 0));
        rewardUnits.add(new AdUnit("YOUR_REWARD_AD_UNIT_ID_3", 0, 0));
    }

    public void loadConfig() {
        try {
            // Malformed JSON, an absent key or an empty array throws here or further down. The
            // catch logs it; fields assigned before the throw keep their new values and the rest
            // stay as they were.
            String config = configSource.loadString("ads_config");
            JSONObject json = new JSONObject(config);
            JSONArray sessionsData = json.getJSONArray("sessionsData");
            int session = playerStats.getActiveDays();

            // testedMax and effective track the best entry below the session, bestMax and chosen
            // the best one at or above it. bestMax starts high so the first qualifying entry
            // always replaces it.
            int testedMax = -1;
            JSONObject effective = null;
            int bestMax = 100000000;
            JSONObject chosen = null;

            // Use the entry with the smallest maxSession not below the current session, else the largest one below it
            for (int i = 0; i < sessionsData.length(); i++) {
                JSONObject sample = sessionsData.getJSONObject(i);
                int maxSession = sample.getInt("maxSession");
                if (maxSession < session && maxSession > testedMax) {
                    testedMax = maxSession;
                    effective = sample;
                }
                if (maxSession >= session && maxSession < bestMax) {
                    bestMax = maxSession;
                    chosen = sample;
                }
            }

            // When the array is empty both stay null, so the next getInt throws into the catch and
            // nothing is changed.
            if (chosen == null) chosen = effective;

            // Every key read from chosen is required, because getInt and getString throw
            // JSONException when it is absent, which abandons the rest of the load.
            int bannerStartDelay = chosen.getInt("bannerStartDelay");

            bannerActive = chosen.getInt("bannerActive");
            bannerMinLevel = chosen.getInt("bannerMinLevel");
            interMinLevel = chosen.getInt("interMinLevel");
            rewardMinLevel = chosen.getInt("rewardMinLevel");
            int nativeMinLevel = chosen.getInt("nativeMinLevel");

            interGap = chosen.getInt("interGap");
            interLoadGap = chosen.getInt("interLoadGap");
            int rewardGap = chosen.getInt("rewardGap");
            rewardLoadGap = chosen.getInt("rewardLoadGap");
            int nativeGap = chosen.getInt("nativeGap");
            nativeLoadGap = chosen.getInt("nativeLoadGap");

            bannerUnitId = chosen.getJSONObject("adsUnits").getString("banner");
            nativeUnitId = chosen.getJSONObject("adsUnits").getString("native");

            // Each configured unit first removes the first existing unit with the same id, then is
            // appended with its new priority. Defaults with other ids stay. Example: defaults 2,
            // 1, 0 plus a config unit X at priority 5 give four units, sorted to 5, 2, 1, 0.
            JSONArray inters = chosen.getJSONObject("adsUnits").getJSONArray("inters");
            for (int i = 0; i < inters.length(); i++) {
                JSONObject sample = inters.getJSONObject(i);
                int priority = sample.getInt("priority");
                String id = sample.getString("id");
                for (int j = 0; j < interUnits.size(); j++) {
                    if (interUnits.get(j).id.equals(id)) {
                        interUnits.remove(j);
                        break;
                    }
                }
                AdUnit unit = new AdUnit(id, priority, 0);
                interUnits.add(unit);
            }

            JSONArray rewards = chosen.getJSONObject("adsUnits").getJSONArray("rewards");
            for (int i = 0; i < rewards.length(); i++) {
                JSONObject sample = rewards.getJSONObject(i);
                int priority = sample.getInt("priority");
                String id = sample.getString("id");
                int networkid = sample.getInt("networkid");
                for (int j = 0; j < rewardUnits.size(); j++) {
                    if (rewardUnits.get(j).id.equals(id)) {
                        rewardUnits.remove(j);
                        break;
                    }
                }
                AdUnit unit = new AdUnit(id, priority, networkid);
                rewardUnits.add(unit);
            }
            // Descending order puts higher priorities first; AdManager.initAds creates its slots
            // in this order and its preload walk tries them front to back.
            Collections.sort(interUnits, (u1, u2) -> u2.priority - u1.priority);
            Collections.sort(rewardUnits, (u1, u2) -> u2.priority - u1.priority);
        } catch (Exception e) {
            Log.e("engine", "exception: " + e.getMessage());
        }
    }
}
