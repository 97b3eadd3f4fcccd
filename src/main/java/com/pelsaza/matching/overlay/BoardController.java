/*
 * Runs one level of a tile-matching game. Taps move free tiles from the LevelBoard into a tray,
 * placedTiles, which sortTray keeps grouped by kind. resolveMatches pulses runs of three equal
 * kinds, and onTileMatched scores each one and schedules a delayed tray check. update counts that
 * delay down and then calls checkTrayFull, which picks the lose flow or the win flow. loadLevel
 * hands the rebuild to LevelLoadTask and LevelApplyRunnable. The class also gates banner, native,
 * interstitial and rewarded ads on stored preferences such as "mlc" and "noads", and feeds play
 * time to PlayerStats.
 */
package com.pelsaza.matching.overlay;

import android.view.MotionEvent;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelsaza.matching.AdManager;
import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.NativeSlot;
import com.pelsaza.matching.R;
import com.pelsaza.matching.scene.LinearNode;
import com.pelsaza.matching.scene.SceneNode;
import com.pelsaza.matching.scene.Vector2;
import com.pelsaza.matching.popup.BasePopup;
import com.pelsaza.matching.popup.BoosterPopup;
import com.pelsaza.matching.popup.CoinPopup;
import com.pelsaza.matching.popup.OutOfSpacePopup;
import com.pelsaza.matching.popup.PanelManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class BoardController extends SceneNode {
    public LevelBoard tileBoard;
    public GameHud hud;
    private MenuOverlay menu;
    private LinearNode adBanner;
    private FingerTutorial hintController;
    public int spareCount = 0;
    public boolean needsForceUpdate = false;
    public int shownBannerHeight = 0;
    public int bannerHeight = 0;
    /**
     * Tray capacity. When the tray holds this many tiles, onTouch ignores taps and checkTrayFull
     * starts the lose flow.
     */
    int maxTraySize = 7;
    public ArrayList<TileGraphNode> placedTiles = new ArrayList();
    /**
     * Seconds until the next tray check. A negative value means no check is pending.
     */
    float pendingDelay = -1.0f;
    int score = 0;
    /**
     * Seconds left in which another match extends the combo. It is set to 3 on each match and
     * decreases every frame, going below zero.
     */
    private double comboTimer = 0;
    int comboCount = 0;
    /**
     * Sound resource picked by resolveMatches for the latest match. onTileMatched plays it later.
     */
    private int matchSound = 1;
    public int levelNumber = -1;
    public int roundCounter = 0;
    /**
     * Seconds since the last interstitial or rewarded ad was shown. tryInterstitial compares it
     * with adConfig.interGap.
     */
    double sinceAdTimer = 0;
    private double sessionTimer = 0;
    /**
     * Seconds until the level-1 finger hint is shown again.
     */
    double timeUntilHint = 3;
    public GameContext context;
    /**
     * 1 while the game runs (set by MainActivity.initGame); only then do frames, touches and
     * back presses reach the board.
     */
    public int gameState = 0;
    public com.google.android.gms.ads.g_2.o adsSdk;

    public BoardController(GameContext ctx) {
        context = ctx;
        // The screen is measured here, before initBoard reads scaler.getScreenSize to place the
        // banner.
        context.scaler.measureScreen();
    }

    /**
     * Each tray tile goes back to the board's pool before the list is cleared, because the list
     * holds the only references used here.
     */
    private void clearTiles() {
        Iterator<TileGraphNode> iterator = placedTiles.iterator();

        while(iterator.hasNext()) {
            TileGraphNode tile = iterator.next();
            tileBoard.recycleTile(tile);
        }

        placedTiles.clear();
        tileBoard.clearTiles();
        hud.hide();
    }

    /**
     * Does nothing below level 5. On a multiple of 5 the chest panel shows once per level,
     * remembered in "showChestPanelLevel", and the early return keeps the wheel from opening in
     * the same call. Otherwise the wheel opens when more than 600 s have passed since
     * "showWheelPanelTime". For example, a first visit to level 10 gives only the chest; level 11
     * gives the wheel if the time gap allows.
     */
    final void showPeriodicPanels() {
        // popups periodicos
        // lucky wheel e chest panel
        if (this.levelNumber >= 5) {
            if (this.levelNumber % 5 == 0) { // chest, cada 5 levels
                if (context.prefs.loadInt("showChestPanelLevel") != this.levelNumber) {
                    context.prefs.saveInt("showChestPanelLevel", this.levelNumber);
                    context.renderer.pushPanel(PanelManager.PanelType.chestPanel);
                    context.renderer.popPanel();
                    return;
                }
            }
            long now = System.currentTimeMillis() / 1000;
            if (now - context.prefs.loadInt("showWheelPanelTime") > 600) { // lucky wheel a cada 10 minutos
                // The current time is stored as whole seconds since the epoch, cast to int.
                context.prefs.saveInt("showWheelPanelTime", (int)now);
                context.renderer.pushPanel(PanelManager.PanelType.wheelPanel);
                context.renderer.popPanel();
            }
        }
    }

    /**
     * True only when the highest completed level "mlc" has reached bannerMinLevel and an ads
     * controller exists that is not yet initialized. LevelApplyRunnable then starts it.
     */
    final boolean shouldStartAds() {
        boolean result = false;
        int level = context.prefs.loadInt("mlc");
        if (level >= context.adConfig.bannerMinLevel
                && context.activity.adsController != null
                && !context.activity.adsController.initialized) {
            result = true;
        }

        return result;
    }

    final boolean canShowBanner() {
        int level = context.prefs.loadInt("mlc");
        return level >= context.adConfig.bannerMinLevel && context.adConfig.bannerActive == 1;
    }

    public void releaseGame() {
        context.release();
    }

    public void pauseGame() {
        context.onPause();
    }

    public void resumeGame() {
        context.onResume();
    }

    public void stopGame() {
        context.onStop();
    }

    public boolean hasAdLoaded() {
        return context.activity.adsController != null ? context.activity.adsController.hasRewardLoaded() : false;
    }

    /**
     * A full tray is tested first, so a tray that reaches maxTraySize loses even when the board is
     * also empty.
     */
    void checkTrayFull() {
        if (placedTiles.size() == maxTraySize) {
            showLoseFlow();
        } else if (tileBoard.tiles.size() == 0) {
            onLevelWon();
        }
    }

    /**
     * Scans the tray left to right for three adjacent tiles of the same order, which depends on
     * sortTray having grouped kinds. An animating tile resets the run and is not counted. Matched
     * tiles are not removed here.
     */
    void resolveMatches() {
        // With fewer than two tray tiles there is nothing to scan.
        if (placedTiles.size() >= 2) {
            ArrayList group = new ArrayList<TileGraphNode>() {
            };

            for(int index = 0; index < placedTiles.size(); ++index) {
                if (group.size() == 0) {
                    group.add((TileGraphNode)placedTiles.get(index));
                } else {
                    // A change of kind starts a new run. The current tile is then added below
                    // unless it is animating.
                    if (placedTiles.get(index).order != ((TileGraphNode)group.get(0)).order) {
                        group.clear();
                    }

                    if (placedTiles.get(index).tile.animating) {
                        group.clear();
                    } else {
                        group.add((TileGraphNode)placedTiles.get(index));
                        // For example, tray kinds A A A B: the group reaches three at index 2, and
                        // those three tiles get a PulseAnimation.
                        if (group.size() == 3) {

                            for(int matched = 0; matched < group.size(); ++matched) {
                                new PulseAnimation(this, (TileGraphNode)group.get(matched));
                            }

                            group.clear();
                            // A positive comboTimer means the previous match came less than 3 s
                            // ago.
                            if (comboTimer > 0.0) {
                                ++comboCount;
                            } else {
                                comboCount = 1;
                            }

                            // The combo count picks the sound: 1 gives match1 and 2 to 4 give
                            // match2 to match4. Any count of 5 or more gives match5.
                            matchSound = R.raw.match1;
                            if (comboCount == 2) {
                                matchSound = R.raw.match2;
                            } else if (comboCount == 3) {
                                matchSound = R.raw.match3;
                            } else if (comboCount == 4) {
                                matchSound = R.raw.match4;
                            } else if (comboCount >= 5) {
                                matchSound = R.raw.match5;
                            }

                            comboTimer = 3.0;
                        }
                    }
                }
            }
        }

    }

    /**
     * Does nothing when there is no ads controller. Otherwise it zeroes bannerHeight and refreshes
     * the level label and boosters.
     */
    public void hideBanner() {
        AdManager adManager = context.activity.adsController;
        if (adManager != null) {
            adManager.hideBanner();
            bannerHeight = 0;
            context.board.menu.refreshLevelLabel();
            context.board.hud.refreshBoosters();
        }

    }

    public void hideNativeAd() {
        // The native ad slot is released and its container hidden. The next showBannerAd needs the
        // slot to hold a nativeAd again.
        if (context.activity.adsController != null && context.activity.adsController.nativeSlot != null) {
            context.activity.adsController.nativeSlot.destroy();
        }

        if (adBanner != null) {
            adBanner.setVisible(false);
        }

    }

    /**
     * Reports the loss. Levels up to 5 get the lose panel and later levels get the out-of-space
     * panel. If the native ad is shown under the panel, the banner is hidden.
     */
    void showLoseFlow() {
        context.analytics.reportLevel(levelNumber, false, false, tileBoard.colorCount);
        if (levelNumber <= 5) {
            context.renderer.pushPanel(PanelManager.PanelType.losePanel);
            context.renderer.popPanel();
        } else {
            context.renderer.pushPanel(PanelManager.PanelType.outOfSpacePanel);
            context.renderer.popPanel();
        }

        if (showBannerAd()) {
            hideBanner();
        }

    }

    /**
     * Skipped once "noads" is 1. bannerHeight is set back to shownBannerHeight.
     */
    public void showBanner() {
        if (context.prefs.loadInt("noads") != 1) {
            AdManager adManager = context.activity.adsController;
            if (adManager != null) {
                adManager.showBanner();
                bannerHeight = shownBannerHeight;
                context.board.menu.refreshLevelLabel();
                context.board.hud.refreshBoosters();
            }

        }
    }

    /**
     * Enters play: empties board and tray, hides the menu and shows the HUD. resetBoard does the
     * reverse for the menu.
     */
    public void showLevelScreen() {
        clearTiles();
        menu.hide();
        hud.show();
    }

    public void resetBoard() {
        menu.show();
        clearTiles();
    }

    /**
     * groupIndex gives each kind the rank of its first appearance in the tray. For example, kinds
     * 3, 5, 3 get ranks 3→0 and 5→1, so the tray sorts to 3, 3, 5.
     */
    void sortTray() {
        HashMap groupIndex = new HashMap();

        for(int index = 0; index < placedTiles.size(); ++index) {
            int order = placedTiles.get(index).order;
            if (!groupIndex.containsKey(order)) {
                groupIndex.put(order, groupIndex.size());
            }
        }

        // keep tiles of the same kind together, in the order their kinds first appeared
        Collections.sort(placedTiles, new Comparator<TileGraphNode>() {
            @Override
            public int compare(TileGraphNode obj1, TileGraphNode obj2) {
                return (Integer)groupIndex.get(obj1.order) > (Integer)groupIndex.get(obj2.order) ? 1 : (groupIndex.get(obj1.order) == groupIndex.get(obj2.order) ? 0 : -1);
            }
        });

        for(int i = 0; i < placedTiles.size(); ++i) {
            // Each slot gets a distinct increasing value: 4000, 4005, 4010 and so on. Tiles still
            // animating are not sent a new MoveAnimation.
            placedTiles.get(i).tile.updateAppearance(4000 + i * 5);
            if (!placedTiles.get(i).tile.animating) {
                new MoveAnimation(this, placedTiles.get(i));
            }
        }

    }

    /**
     * Returns to the menu and creates a hidden FingerTutorial, which updateHint later drives. If
     * needsForceUpdate is set, the force update panel opens.
     */
    public void startHint() {
        resetBoard();
        hintController = new FingerTutorial(context);
        hintController.setParent(this);
        hintController.setVisible(false);
        if(needsForceUpdate) {
            context.renderer.pushPanel(PanelManager.PanelType.forceUpdatePanel);
            context.renderer.popPanel();
        }
    }

    /**
     * Returns true only when a loaded native ad was placed into adBanner. The NativeAdView is
     * inflated once and kept in adView for reuse.
     */
    public boolean showBannerAd() {
        if (context.prefs.loadInt("noads") == 1) {
            return false;
        }

        // allow banner ads

        if (context.activity.adsController == null || adBanner == null) {
            return false;
        }

        NativeSlot ad = context.activity.adsController.nativeSlot;
        if (ad == null || ad.nativeAd == null) {
            return false;
        } else {
            if (adView == null) {
                // The view is inflated without attaching, then added explicitly, so it is added to
                // the layout just once.
                adView = (NativeAdView) context.activity.getLayoutInflater().inflate(R.layout.ad_unified, adBanner.layout, false);
                adBanner.layout.addView(adView);
            }

            adBanner.setVisible(true);
            NativeSlot slot = context.activity.adsController.nativeSlot;
            slot.populateView(slot.nativeAd, adView);
            return true;
        }
    }
    NativeAdView adView;

    /**
     * Every win raises "mlc" by one, whatever levelNumber is. Win counts in the milestone list are
     * logged as events.
     */
    void onLevelWon() {
        context.analytics.reportLevel(levelNumber, true, false, tileBoard.colorCount);
        int completed = context.prefs.loadInt("mlc");
        ++completed;
        context.prefs.saveInt("mlc", completed);

        ArrayList milestones = new ArrayList();
        milestones.add(1);
        milestones.add(5);
        milestones.add(10);
        milestones.add(20);
        milestones.add(30);
        milestones.add(40);
        milestones.add(50);
        milestones.add(60);
        milestones.add(70);
        milestones.add(80);
        milestones.add(90);
        milestones.add(100);
        milestones.add(200);
        milestones.add(300);
        milestones.add(400);
        if (milestones.contains(completed)) {
            context.activity.logEvent("level_win_" + completed);
        }

        // After the first win (completed == 1), no win panel is shown and level 2 loads at once.
        // Later wins show the win panel and the win sound.
        if (completed > 1) {
            context.renderer.pushPanel(PanelManager.PanelType.winPanel);
            context.renderer.popPanel();
            context.audio.playSound(R.raw.win);
            if(showBannerAd()) {
                hideBanner();
            }
        } else {
            context.board.loadLevel(completed + 1);
        }

        int rateUsLevel = context.prefs.loadInt("rate_us_level");
        // Once levelNumber reaches a positive "rate_us_level", a review is requested and the next
        // prompt is moved at least 20 levels ahead. For example, level 8 with a gap of 10 gives a
        // new value of 28.
        if (rateUsLevel > 0 && rateUsLevel <= levelNumber) {
            context.activity.requestReview();
            int gap = context.prefs.loadInt("rate_us_gap");
            if (gap < 20) {
                gap = 20;
            }

            context.prefs.saveInt("rate_us_level", levelNumber + gap);
        }

    }

    /**
     * Refused while a panel is open or when fewer than two tiles are on the board. The first
     * candidate is paired with a random other and their kinds are swapped. With an odd count, one
     * tile keeps its kind.
     */
    public boolean shuffleTiles() {
        if (!isInputAllowed()) {
            return false;
        }

        ArrayList<TileGraphNode> candidates = new ArrayList<>();
        TileGraphNode.collectSorted(tileBoard.tiles, candidates, new SpriteFilter() {
            @Override
            public boolean accept(Tile tile) {
                return true;
            }
        });
        if (candidates.size() < 2) {
            return false;
        } else {
            // swap the kinds of random pairs of tiles
            while(candidates.size() >= 2) {
                // partnerIndex lies in 1..size-1. For example, size 5 gives Math.random()*4
                // truncated to 0..3, plus 1.
                int partnerIndex = (int)(Math.random() * (candidates.size() - 1)) + 1;
                TileGraphNode first = candidates.get(0);
                TileGraphNode second = candidates.get(partnerIndex);
                // The partner is removed before index 0, so partnerIndex still points to the right
                // element.
                candidates.remove(partnerIndex);
                candidates.remove(0);
                tileBoard.recycleTile(first);
                tileBoard.recycleTile(second);
                int order = second.order;
                second.order = first.order;
                first.order = order;
                // Each tile's old view was recycled above. A view for the new kind is obtained and
                // linked back to its node.
                first.tile = tileBoard.obtainView(order);
                first.tile.node = first;
                second.tile = tileBoard.obtainView(second.order);
                second.tile.node = second;
            }

            tileBoard.refreshTileViews();
            return true;
        }
    }

    /**
     * Puts the newest tray tile back on the board at its stored x, y with its kind, then recycles
     * the tray copy.
     */
    public boolean undoLastTile() {
        TileGraphNode last;
        if (!isInputAllowed()) {
            return false;
        } else if (placedTiles.size() == 0) {
            return false;
        } else {
            last = (TileGraphNode)placedTiles.get(placedTiles.size() - 1);
            placedTiles.remove(last);
            tileBoard.addTile(last.x, last.y, last.order, 0.05000000074505806);
            tileBoard.recycleTile(last);
            return true;
        }
    }

    /**
     * Input counts as allowed only while no panel is open.
     */
    public boolean isInputAllowed() {
        return context.renderer.currentPanel == null;
    }

    /**
     * Build order matters: hud comes before tileBoard because the board attaches to
     * hud.bottomPanel. createLayers must run before getPanel.
     */
    public void initBoard() {
        // add leaves to background
        TileLeaves leaves = new TileLeaves();
        leaves.addLeaves(context);
        leaves.setParent(this);

        hud = new GameHud(this);
        hud.setParent(this);
        hud.hide();

        tileBoard = new LevelBoard();
        tileBoard.attach(this, hud.bottomPanel);

        menu = new MenuOverlay(context);
        menu.setParent(this);
        menu.buildUi();

        // pre-instantiate the panel layers
        context.renderer.createLayers();

        // calculate right banner rect
        OutOfSpacePopup outOfSpacePopup = (OutOfSpacePopup) context.renderer.getPanel(PanelManager.PanelType.outOfSpacePanel);
        // The popup is measured at scale 1 to find its button's bottom edge, then set back to 0.7.
        outOfSpacePopup.setSize(new Vector2(1.0, 1.0));
        double bannerOffset = outOfSpacePopup.blueButton.getWorldPosition().y - outOfSpacePopup.blueButton.getWorldSize().y * 1.0;
        outOfSpacePopup.setSize(new Vector2(0.7, 0.7));
        // calculate clamped banner size
        double simulatedBannerHeight = context.scaler.getScreenSize().y * -0.5 - bannerOffset;
        bannerOffset = Math.abs(simulatedBannerHeight);
        bannerOffset = Math.min(bannerOffset, context.scaler.getScreenSize().x);

        adBanner = new LinearNode(context, context.rootView);
        adBanner.setParent(this);
        adBanner.setScale(new Vector2(bannerOffset, bannerOffset));
        // The banner is centered 0.51 of its height above the screen bottom. With scale 0.6 and
        // bottom -1, y = -0.694.
        adBanner.setPosition(new Vector2(0.0, context.scaler.getScreenSize().y * -0.5 + adBanner.getScale().y * 0.51));
        adBanner.update(0.0);
    }

    /**
     * Toggles: closes any open panel, otherwise opens settings.
     */
    public void openSettings() {
        BasePopup popup = context.renderer.currentPanel;
        if (popup != null) {
            popup.close();
        } else {
            context.renderer.pushPanel(PanelManager.PanelType.settingsPanel);
            context.renderer.popPanel();
        }
    }

    /**
     * The hint appears only on level 1, pointing at the first sorted board tile and repeating
     * every 5 s. On other levels a visible hint is stopped.
     */
    private void updateHint(double elapsed) {
        if (hintController == null) {
            return;
        }

        if(levelNumber == 1) {
            timeUntilHint -= elapsed;
            if (timeUntilHint <= 0.0) {
                ArrayList<TileGraphNode> candidates = new ArrayList<>();
                TileGraphNode.collectSorted(tileBoard.tiles, candidates, new SpriteFilter() {
                    @Override
                    public boolean accept(Tile tile) {
                        return true;
                    }
                });
                if (candidates.size() > 0) {
                    TileGraphNode target = candidates.get(0);
                    hintController.start(target.tile.getWorldPosition(), false);
                    timeUntilHint = 5;
                }
            }
        } else {
            if (hintController.visible) {
                hintController.stop();
            }
        }
    }

    @Override
    public void update(double elapsed) {
        sinceAdTimer += elapsed;

        comboTimer -= elapsed;

        // The check fires once, on the frame the delay crosses from zero or above to below zero.
        // Afterwards the value stays negative until scheduleTrayCheck raises it.
        float previousDelay = pendingDelay;
        pendingDelay = (float) (previousDelay - elapsed);
        if (previousDelay >= 0.0F && pendingDelay < 0.0F) {
            checkTrayFull();
        }

        updateHint(elapsed);

        sessionTimer += elapsed;

        // accumulate session time
        if(sessionTimer > 10 && context.playerStats != null) {
            context.playerStats.addSessionTime(sessionTimer);
            sessionTimer = 0.0f;
            // After one hour in a session past level 5, the event is logged once per session
            // number, remembered in "lastSessionIdSent".
            if(context.playerStats.getSessionSeconds() >= 60*60 && levelNumber > 5) {
                // log event if hasn't been logged yet
                final int id = context.playerStats.getSessionNumber();
                if(context.prefs.loadInt("lastSessionIdSent") != id) {
                    context.activity.logEvent("session_time_60_minlevel_5");
                    context.prefs.saveInt("lastSessionIdSent", id);
                }
            }
        }

        super.update(elapsed);
    }

    /**
     * Shows the loader and starts a thread that only posts the level rebuild to the UI thread.
     */
    public void loadLevel(int level) {
        context.activity.setLoadingVisible(true);
        new Thread(new LevelLoadTask(this, level)).start();
    }

    /**
     * Only ACTION_DOWN is handled. A tap dismisses the hint even while a panel is open, but moves
     * a tile only when input is allowed, the tray has room and the touched tile is free.
     */
    public void onTouch(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }

        // remove hint on tap
        if(hintController != null && hintController.visible) {
            hintController.stop();
            timeUntilHint = 5;
        }

        if (isInputAllowed()) {
            if (placedTiles.size() >= maxTraySize) {
                return;
            }

            Vector2 touch = context.scaler.screenToWorld((int)event.getX(), (int)event.getY());
            TileGraphNode tile = tileBoard.findTileAt(touch);
            if (tile != null) {
                if (tile.isFree()) {
                    context.audio.playSound(R.raw.tiletap);
                    tileBoard.removeTile(tile);
                    placedTiles.add(tile);
                    sortTray();
                }
            }
        }

    }

    /**
     * product indexes CoinPopup.coinAmounts. Any purchase also sets "noads" and hides the banner.
     */
    public void giveCoins(int product) {
        context.renderer.coinBadge.addCoins(CoinPopup.coinAmounts[product]);
        context.prefs.saveInt("noads", 1);
        hideBanner();
    }

    /**
     * check if we want to display ad, and display it if needed
     * @return true if ad was actually shown, otherwise false
     */
    public boolean showRewardedThen(Runnable action) {
        hideNativeAd();

        boolean shown;
        // The timer resets only when an ad is actually shown. Without an ads controller the action
        // is not run here, unlike showInterstitialThen.
        if (context.activity.adsController != null) {
            shown = context.activity.adsController.showReward(action);
            if (shown) {
                sinceAdTimer = 0;
            }
        } else {
            shown = false;
        }

        return shown;
    }

    public void giveBoosters(int product) {
        // The same amount for product is added to each of booster0, booster1 and booster2.
        for(int i = 0; i < 3; ++i) {
            String key = "booster" + i;
            int prev = context.prefs.loadInt(key);
            context.prefs.saveInt(key, prev + BoosterPopup.boosterAmounts[product]);
            context.board.hud.refreshBoosters();
        }
        context.prefs.saveInt("noads", 1);
        hideBanner();
    }

    /**
     * Removes the matched tile, adds 10 points and re-sorts so the tray closes the gap. It plays
     * the latest match sound and asks for a tray check 0.5 s later.
     */
    public void onTileMatched(TileGraphNode tile) {
        placedTiles.remove(tile);
        tileBoard.recycleTile(tile);

        // show on score
        score += 10;
        hud.setScore(score);

        sortTray();
        context.audio.playSound(matchSound);
        scheduleTrayCheck(0.5f);
    }

    /**
     * Returns true only when an interstitial was shown. With "noads" set, or before interMinLevel,
     * or within interGap seconds of the last ad, the action runs directly instead.
     */
    public boolean tryInterstitial(Runnable action) {
        hideNativeAd();
        int noAds = context.prefs.loadInt("noads");
        boolean shown = false;
        if (noAds == 1) {
            if (action != null) {
                action.run();
            }
        } else {
            int lv = context.prefs.loadInt("mlc");
            boolean enough = lv >= context.adConfig.interMinLevel;
            if (sinceAdTimer >= context.adConfig.interGap && enough) {
                shown = showInterstitialThen(action);
            } else if (action != null) {
                action.run();
            }
        }

        return shown;
    }

    void scheduleTrayCheck(float schedule) {
        // A pending check is only ever delayed, never brought forward. For example, pending 0.3
        // becomes 0.5, while pending 0.8 stays 0.8. A negative value becomes 0.5.
        pendingDelay = Math.max(pendingDelay, schedule);
    }

    /**
     * @param count number of tiles to take back from the tray
     * @param force act even while a panel is open
     * @return true if tiles were removed
     */
    public boolean removeTopTiles(int count, boolean force) {
        TileGraphNode last;
        boolean removed;
        if (!isInputAllowed() && !force) {
            removed = false;
        } else if (placedTiles.size() == 0) {
            removed = false;
        } else {
            for(int checked = 0; checked < count && placedTiles.size() > 0; ++checked) {
                // If an animating tile ends the tray, the call returns false and nothing is
                // removed.
                if (placedTiles.get(placedTiles.size() - 1).tile.animating) {
                    return false;
                }
            }

            for(int i = 0; i < count && placedTiles.size() > 0; ++i) {
                last = placedTiles.get(placedTiles.size() - 1);
                placedTiles.remove(last);
                // The target row is just above tilesBar: the bar's center plus half its height
                // plus half a tile.
                Vector2 v = new Vector2(0.0,
                        tileBoard.tilesBar.getPosition().y
                                + tileBoard.tilesBar.getScale().y * 0.5
                                + tileBoard.scale * 0.5);
                // Returned tiles are centered on x = 0. For count 3, the offsets are -1, 0 and 1
                // tile widths.
                tileBoard.addTile((v.x - (count - 1) * 0.5 + i) * tileBoard.scale, v.y, last.order, 0.05000000074505806);
                tileBoard.recycleTile(last);
            }

            removed = true;
        }
        return removed;
    }

    /**
     * Without an ads controller the action runs here and false is returned. With one,
     * showInterstitial receives the action.
     */
    public boolean showInterstitialThen(Runnable action) {
        hideNativeAd();
        boolean shown;
        if (context.activity.adsController != null) {
            shown = context.activity.adsController.showInterstitial(action);
            if (shown) {
                sinceAdTimer = 0;
            }
        } else {
            if (action != null) {
                action.run();
            }

            shown = false;
        }

        return shown;
    }
}
