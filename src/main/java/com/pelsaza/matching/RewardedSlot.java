/*
 * Wraps one rewarded ad unit for AdManager, in the same way as InterstitialSlot: a request flag, a
 * held ad, an on-screen flag, and progress that must exceed gap before another request. gap backs
 * off by 30 up to 120 after a failed load and returns to baseGap after a success. While the ad is
 * shown, earning a reward raises AdManager.rewardEarned, which makes tick run the action queued by
 * showReward. Dismissal or a show failure drops the ad and raises AdManager.adDismissed.
 */
package com.pelsaza.matching;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedSlot {
    private MainActivity activity;
    private RewardedAd ad;
    private String adUnitId;
    public boolean loading;
    public boolean showing;
    public float progress;
    public int priority;
    public float baseGap;
    /**
     * 0 until the first success or an AdManager reset, so the first request needs only positive
     * progress.
     */
    public float gap;

    public RewardedSlot(MainActivity activity, String unitId, int priority, float gap) {
        this.loading = false;
        this.showing = false;
        this.activity = activity;
        this.adUnitId = unitId;
        this.priority = priority;
        this.baseGap = gap;
    }

    private void onDismissed() {
        this.showing = false;
        // Shares adDismissed with interstitials, and AdManager.showReward clears it before each
        // show.
        AdManager.adDismissed = true;
        this.ad = null;
        Log.d("engine", "The ad was dismissed.");
    }

    private void onShown() {
        Log.d("engine", "The ad was shown.");
    }

    /**
     * Returns true once the request is sent; loading stays true until onLoaded or onLoadFailed
     * runs.
     */
    public boolean load() {
        if (!canLoad()) return false;
        this.progress = 0;
        this.loading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        final RewardedSlot self = this;
        RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd loadedAd) {
                self.onLoaded(loadedAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                self.onLoadFailed(adError);
            }
        });
        return true;
    }

    /**
     * showing keeps isLoaded false while the ad is on screen, so hasRewardLoaded reports false and
     * the same ad is not shown twice.
     */
    public boolean show() {
        if (isLoaded()) {
            showing = true;
            ad.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Only the static flag is set here; AdManager.tick runs the stored action on
                    // its next active tick.
                    AdManager.rewardEarned = true;
                    Log.d("engine", "The user earned the reward.");
                }
            });
            return true;
        }
        return false;
    }

    public boolean isLoaded() {
        return ad != null && !showing;
    }

    public boolean canLoad() {
        return !showing && !loading && ad == null && adUnitId != null && !adUnitId.isEmpty() && this.progress > this.gap;
    }

    /**
     * A success restores baseGap, undoing any failure backoff.
     */
    private void onLoaded(RewardedAd loadedAd) {
        this.gap = baseGap;
        this.loading = false;
        ad = loadedAd;
        Log.i("engine", "rewarded onAdLoaded " + priority);
        final RewardedSlot self = this;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) { self.onShowFailed(adError); }
            @Override
            public void onAdDismissedFullScreenContent() { self.onDismissed(); }
            @Override
            public void onAdShowedFullScreenContent() { self.onShown(); }
        });
        ad.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) { self.onPaidEvent(adValue); }
        });
    }

    private void onLoadFailed(LoadAdError adError) {
        this.loading = false;
        // Backoff of 30 per failure, capped at 120: from baseGap 0 (the default rewardLoadGap)
        // failures give 30, 60, 90, 120.
        this.gap = Math.min(120, this.gap + 30);
        Log.i("engine", adError.getMessage() + " rewarded priority " + priority);
        ad = null;
        if (activity != null && !activity.isDestroyed()) {
            // Forces a reward preload pass on AdManager's next tick; that pass skips this slot
            // until its progress passes the raised gap and tries the next slot.
            activity.adsController.rewardTimer = 1000;
        }
    }

    private void onShowFailed(AdError adError) {
        showing = false;
        AdManager.adDismissed = true;
        // Clearing the ad means the slot must load again before hasRewardLoaded can report it.
        ad = null;
        Log.d("engine", "The ad failed to show.");
    }

    private void onPaidEvent(AdValue adValue) {
        long priceAdjustedValue = adValue.getValueMicros();
        String currencyCode = adValue.getCurrencyCode();
        Bundle params = new Bundle();
        params.putString("ad_format", "reward");
        params.putString("currency", currencyCode);
        params.putDouble("value", (double)priceAdjustedValue / 1_000_000);
        if (activity != null) { activity.logAdImpression(params); }
    }

    public void addProgress(double delta) { this.progress += delta; }
}
