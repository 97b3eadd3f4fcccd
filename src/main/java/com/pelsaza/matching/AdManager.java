/*
 * Runs the banner, interstitial, rewarded and native ads for the activity. start initializes the
 * ads SDK once, and when that completes initAds creates the banner if wanted, one slot per
 * configured unit and the native slot. state (1 while resumed) and ready (1 once initAds has run)
 * gate loading and showing. tick, given elapsed time, advances slot progress and timers, runs
 * actions queued by showInterstitial and showReward once the slots raise the static adDismissed or
 * rewardEarned flags, and schedules at most one preload of each kind per five units of time.
 */
package com.pelsaza.matching;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.pelsaza.matching.engine.PreferencesStore;

import java.util.ArrayList;

public class AdManager implements OnInitializationCompleteListener {
    private MainActivity activity;
    private RelativeLayout container;
    private AdView banner;
    /**
     * -1 until showBanner or hideBanner is called; updateBanner treats every value other than 1 as
     * hidden.
     */
    private int bannerVisible = -1;

    /**
     * Static so slot callbacks can raise them without a reference to this manager; tick clears
     * each one before running the matching pending action.
     */
    public static boolean adDismissed;
    public static boolean rewardEarned;

    public boolean initialized;
    /**
     * 1 after resume, 0 after pause, stop or destroy. Slot progress, timers and queued actions
     * only advance while it is 1.
     */
    private int state;
    /**
     * Set to 1 by initAds once SDK initialization completes; nothing shown resets it.
     */
    private int ready;
    /**
     * Elapsed time since the last preload attempt. The slots write 1000 here after a failed load
     * so the next tick retries at once.
     */
    public double interTimer;
    public double rewardTimer;
    private double nativeTimer;

    private ArrayList<InterstitialSlot> interstitials;
    private ArrayList<RewardedSlot> rewards;
    public NativeSlot nativeSlot;

    /**
     * Actions from showInterstitial and showReward, held until tick sees the matching flag; a new
     * show overwrites one still pending.
     */
    private Runnable pendingInterCallback;
    private Runnable pendingRewardCallback;

    private PreferencesStore configSource;
    private AdConfig config;

    public AdManager(MainActivity activity, RelativeLayout container, AdConfig config, PreferencesStore configSource) {
        this.state = 0;
        this.ready = 0;
        this.banner = null;
        this.activity = activity;
        this.interstitials = new ArrayList<>();
        this.rewards = new ArrayList<>();
        this.nativeSlot = null;
        this.container = container;
        this.interTimer = 0.0;
        this.rewardTimer = 0.0;
        this.nativeTimer = 0.0;
        this.pendingInterCallback = null;
        this.pendingRewardCallback = null;
        this.config = config;
        this.configSource = configSource;
    }

    /**
     * Reports false whenever inactive or not ready, so in that case the reward preload is never
     * held back by it.
     */
    private boolean isInterstitialLoading() {
        if (state != 1 || ready != 1) return false;
        for (InterstitialSlot slot : interstitials) {
            if (slot.loading) return true;
        }
        return false;
    }

    private boolean isRewardLoading() {
        if (state != 1 || ready != 1) return false;
        for (RewardedSlot slot : rewards) {
            if (slot.loading) return true;
        }
        return false;
    }

    /**
     * Runs on the UI thread after SDK initialization. Slots are built once, copying ids,
     * priorities and load gaps from the config lists in their current order. Later loadConfig
     * calls change the lists but not these slots.
     */
    private void initAds() {
        ready = 1;
        MobileAds.setAppMuted(true);
        updateBanner();
        for (AdUnit u : config.interUnits) {
            InterstitialSlot s = new InterstitialSlot(activity, u.id, u.priority, config.interLoadGap);
            interstitials.add(s);
        }
        for (AdUnit u : config.rewardUnits) {
            RewardedSlot s = new RewardedSlot(activity, u.id, u.priority, config.rewardLoadGap);
            rewards.add(s);
        }
        nativeSlot = new NativeSlot(activity, config.nativeUnitId, config.nativeLoadGap);
    }

    /**
     * Sends at most one interstitial request. Nothing happens below the level threshold (stored
     * "mlc" at least interMinLevel - 1, so 7 for the default 8), while any slot already holds an
     * ad, or when the walk meets a slot still loading. Otherwise the first slot whose canLoad
     * holds is loaded after refreshing the config. Returns true only when a request was sent.
     */
    private boolean maybeLoadInterstitial() {
        if (state != 1 || ready != 1) return false;
        boolean ok = configSource.loadInt("mlc") >= config.interMinLevel - 1;
        if (!ok) return false;
        for (InterstitialSlot slot : interstitials) {
            if (slot.isLoaded()) return false;
        }
        for (InterstitialSlot slot : interstitials) {
            if (slot.loading) return false;
            if (slot.canLoad()) {
                config.loadConfig();
                return slot.load();
            }
            if (slot.isLoaded()) return false;
        }
        return false;
    }

    /**
     * Same walk as maybeLoadInterstitial, but the threshold is rewardMinLevel itself, so "mlc"
     * must be 4 or more for the default 4.
     */
    private boolean maybeLoadReward() {
        if (state != 1 || ready != 1) return false;
        boolean ok = configSource.loadInt("mlc") >= config.rewardMinLevel;
        if (!ok) return false;
        for (RewardedSlot slot : rewards) {
            if (slot.isLoaded()) return false;
        }
        for (RewardedSlot slot : rewards) {
            if (slot.loading) return false;
            if (slot.canLoad()) {
                config.loadConfig();
                return slot.load();
            }
            if (slot.isLoaded()) return false;
        }
        return false;
    }

    /**
     * Brings the banner in line with state and bannerVisible. When active, visible and ready, the
     * banner is created once, loaded and pinned to the bottom centre of container; later calls
     * only show and resume it. In every other case an existing banner is paused and hidden, not
     * destroyed.
     */
    private void updateBanner() {
        if (state == 1) {
            if (bannerVisible == 1) {
                if (banner == null) {
                    if (ready == 1) {
                        config.loadConfig();
                        // With banners switched off no view is created, so each later call
                        // re-reads the config and creates the banner once bannerActive becomes
                        // nonzero.
                        if (config.bannerActive == 0) return;
                        banner = new AdView(activity);
                        banner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        banner.setAdSize(AdSize.o);
                        banner.setAdUnitId(config.bannerUnitId);
                        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
                        banner.loadAd(adRequest);
                        final AdManager self = this;
                        // Banner revenue goes through the same logging path as the slots, tagged
                        // "banner".
                        banner.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                self.onPaidEvent(adValue);
                            }
                        });

                        RelativeLayout.LayoutParams lp = new  RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        container.addView(banner, lp);
                    }
                } else {
                    banner.setVisibility(View.VISIBLE);
                    banner.resume();
                }
            } else {
                if (banner != null) {
                    banner.pause();
                    banner.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (banner != null) {
                banner.pause();
                banner.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the first loaded interstitial in slot order. When it is shown, action waits until
     * dismissal or a show failure raises adDismissed and tick runs it. When nothing is loaded,
     * action runs immediately and false is returned, so the caller's continuation happens either
     * way.
     */
    public boolean showInterstitial(Runnable action) {
        if (this.state == 1 && this.ready == 1) {
            for (InterstitialSlot slot : this.interstitials) {
                if (slot.isLoaded()) {
                    config.loadConfig();
                    AdManager.adDismissed = false;
                    this.pendingInterCallback = action;
                    boolean shown = slot.show();
                    if (shown) {
                        // Restarting every slot's progress and gap means no new interstitial is
                        // requested until baseGap has been ticked, e.g. 35 with the default
                        // interLoadGap.
                        interTimer = 0.0;
                        for (InterstitialSlot s : this.interstitials) {
                            s.progress = 0f;
                            s.gap = s.baseGap;
                        }
                    }
                    return shown;
                }
            }
        }
        if (action != null) action.run();
        return false;
    }

    /**
     * Unlike showInterstitial, action is stored only when an ad is shown and runs only after
     * rewardEarned is set, so a dismissal without a reward leaves it pending. When nothing is
     * loaded, false is returned and action is not run.
     */
    public boolean showReward(Runnable action) {
        if (this.state == 1 && this.ready == 1) {
            for (RewardedSlot slot : this.rewards) {
                if (slot.isLoaded()) {
                    config.loadConfig();
                    // Rewarded slots raise the same adDismissed flag on dismissal, so it is
                    // cleared here too.
                    AdManager.adDismissed = false;
                    AdManager.rewardEarned = false;
                    this.pendingRewardCallback = action;
                    boolean shown = slot.show();
                    if (shown) {
                        // A value above the 5.0 threshold makes the next tick try at once to
                        // preload another rewarded ad.
                        rewardTimer = 100.0;
                        for (RewardedSlot s : this.rewards) {
                            s.progress = 0f;
                            s.gap = s.baseGap;
                        }
                    }
                    return shown;
                }
            }
        }
        return false;
    }

    /**
     * The initialized flag makes repeated calls issue a single SDK initialization.
     */
    public void start() {
        if (!this.initialized) {
            this.initialized = true;
            MobileAds.initialize(activity, this);
        }
    }

    public void showBanner() {
        this.bannerVisible = 1;
        updateBanner();
    }

    /**
     * Hides, then destroys, the banner and the native ad; interstitial and rewarded slots are left
     * as they are.
     */
    public void destroy() {
        this.state = 0;
        updateBanner();
        if (banner != null) {
            banner.destroy();
        }
        banner = null;
        if (nativeSlot != null) {
            nativeSlot.destroy();
        }
        nativeSlot = null;
    }

    public void pause() {
        this.state = 0;
        updateBanner();
    }

    public void resume() {
        this.state = 1;
        updateBanner();
    }

    public void stop() {
        this.state = 0;
        updateBanner();
    }

    public void hideBanner() {
        this.bannerVisible = 0;
        updateBanner();
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        // initAds creates views, which Android allows only on the UI thread, so it is posted there
        // instead of run on the callback's thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                initAds();
            }
        });
    }

    public boolean hasRewardLoaded() {
        if (this.state == 1 && this.ready == 1) {
            for (RewardedSlot s : this.rewards) {
                if (s.isLoaded()) return true;
            }
        }
        return false;
    }

    private void onPaidEvent(AdValue adValue) {
        long priceAdjustedValue = adValue.getValueMicros();
        String currencyCode = adValue.getCurrencyCode();
        Bundle params = new Bundle();
        params.putString("ad_format", "banner");
        params.putString("currency", currencyCode);
        // Micros to currency units: 1_500_000 becomes 1.5.
        params.putDouble("value", (double)priceAdjustedValue / 1_000_000);
        if (activity != null) activity.logAdImpression(params);
    }

    /**
     * Progress, timers and queued actions move only while active. The preload checks below run
     * even when paused, but then fail their state test and only wind the timers down.
     */
    public void tick(double delta) {
        if (state == 1) {
            for (InterstitialSlot slot : interstitials) slot.addProgress(delta);
            for (RewardedSlot slot : rewards) slot.addProgress(delta);
            interTimer += delta;
            rewardTimer += delta;
            nativeTimer += delta;
            
            if (AdManager.adDismissed && pendingInterCallback != null) {
                AdManager.adDismissed = false;
                Runnable cb = pendingInterCallback;
                pendingInterCallback = null;
                cb.run();
            }
            if (AdManager.rewardEarned && pendingRewardCallback != null) {
                AdManager.rewardEarned = false;
                Runnable cb = pendingRewardCallback;
                pendingRewardCallback = null;
                cb.run();
            }
        }
        
        // Every five seconds of play try to preload one ad of each kind, backing off while the other kind is loading
        if (rewardTimer > 5.0) {
            if (!isInterstitialLoading()) {
                if (maybeLoadReward()) rewardTimer = 0.0;
                else rewardTimer -= 5.0;
            } else rewardTimer -= 10.0;
        }
        if (interTimer > 5.0) {
            if (!isRewardLoading()) {
                if (maybeLoadInterstitial()) interTimer = 0.0;
                else interTimer -= 5.0;
            } else interTimer -= 10.0;
        }
        if (nativeSlot != null) {
            // The native slot's gap doubles as the interval between native load attempts, and load
            // does nothing while an ad is already held.
            if (nativeTimer > nativeSlot.gap) {
                nativeTimer = 0.0;
                nativeSlot.load();
            }
        }
    }
}
