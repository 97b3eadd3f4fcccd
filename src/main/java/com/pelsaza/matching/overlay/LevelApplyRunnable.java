/*
 * Rebuilds a level on the UI thread: it hides the loader and clears the tray. It then reads the
 * level's JSON for its color count and tiles, lays out the board and resets score and combo.
 * Finally it reports the first start of a level and refreshes ad config, banner and periodic
 * panels.
 */
package com.pelsaza.matching.overlay;

import android.util.Log;

import com.pelsaza.matching.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

class LevelApplyRunnable implements Runnable {
    final LevelLoadTask task;
    LevelApplyRunnable(LevelLoadTask t) {
        this.task = t;
    }

    @Override
    public void run() {
        MainActivity activity = task.board.context.activity;
        // With no activity, nothing is applied and the loader stays visible.
        if (activity == null) {
            return;
        }

        activity.setLoadingVisible(false);
        task.board.levelNumber = task.level;
        task.board.showLevelScreen();
        task.board.placedTiles.clear();

        // wrap level numbers above 104 onto the available level data, counting the wraps
        int levelIndex = task.level;
        int wrapCount = 0;

        // Each wrap subtracts 98, so levels 7 to 104 repeat. For example, 105 gives 7 with one
        // wrap, and 203 gives 7 with two.
        while(levelIndex > 104) {
            levelIndex -= 98;
            wrapCount++;
        }

        String text = task.board.context.resources.getText(levelIndex);

        JSONObject json = null;
        JSONArray tiles = null;

        int colors = -1;
        // If parsing fails, colors stays -1, tiles may stay null, and layoutLevel is still called.
        try {
            json = new JSONObject(text);
            JSONObject rules = json.getJSONObject("rules");
            colors = rules.getInt("colors");
            tiles = json.getJSONArray("tiles");
        } catch (Exception e) {
            Log.e("engine", "exception: " + e.getMessage());
        }

        // bannerHeight is held at zero during layout and then restored.
        int bannerHeight = task.board.bannerHeight;
        task.board.bannerHeight = 0;
        task.board.hud.refreshBoosters();

        task.board.tileBoard.layoutLevel(LevelLoader.loadLevels(tiles), levelIndex, wrapCount, colors);
        task.board.bannerHeight = bannerHeight;
        task.board.hud.refreshBoosters();
        task.board.hud.setLevel(task.level);

        task.board.score = 0;
        task.board.hud.setScore(task.board.score);

        task.board.comboCount = 0;
        task.board.roundCounter = 0;

        int startSent = task.board.context.prefs.loadInt("startSent");
        // "startSent" holds the highest level whose start was reported, so replays of lower levels
        // are not reported.
        if (startSent < task.board.levelNumber) {
            task.board.context.prefs.saveInt("startSent", task.board.levelNumber);
            task.board.context.analytics.reportLevel(
                    task.board.levelNumber, false, true, task.board.tileBoard.colorCount);
        }

        task.board.context.adConfig.loadConfig();

        if (task.board.shouldStartAds()) {
            // sinceAdTimer is set 15 s below interGap, so the first interstitial can come 15 s
            // after ads start.
            task.board.sinceAdTimer = task.board.context.adConfig.interGap - 15;
            if (task.board.context.activity.adsController != null) {
                task.board.context.activity.adsController.start();
            }
        }

        if (task.board.canShowBanner()) {
            task.board.showBanner();
        }

        task.board.hideNativeAd();
        task.board.showPeriodicPanels();
    }
}
