/*
 * Wraps one interstitial ad unit for AdManager, tracking whether a request is in flight, an ad is
 * held or one is on screen. progress is the ticked time since the last request started, and
 * canLoad requires it to exceed gap. gap grows after each failed load and returns to baseGap after
 * a success. Dismissal or a show failure drops the ad and raises AdManager.adDismissed, which lets
 * tick run the action queued by showInterstitial.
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialSlot {
    private MainActivity activity;
    private InterstitialAd ad;
    private String adUnitId;
    public boolean loading;
    public boolean showing;
    public float progress;
    public int priority;
    public float baseGap;
    /**
     * 0 until the first load succeeds or AdManager resets it, so the first request only needs
     * positive progress.
     */
    public float gap;

    public InterstitialSlot(MainActivity activity, String unitId, int priority, float gap) {
        this.loading = false;
        this.showing = false;
        this.activity = activity;
        this.adUnitId = unitId;
        this.priority = priority;
        this.baseGap = gap;
    }

    private void onDismissed() {
        this.showing = false;
        AdManager.adDismissed = true;
        this.ad = null;
        Log.d("engine", "The ad was dismissed.");
    }

    private void onShown() {
        Log.d("engine", "The ad was shown.");
    }

    /**
     * Returns true once the request is sent, not when the ad arrives; onLoaded or onLoadFailed
     * later clears loading.
     */
    public boolean load() {
        if (!canLoad()) return false;
        this.progress = 0;
        this.loading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        final InterstitialSlot self = this;
        InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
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
     * showing keeps isLoaded false the whole time the ad is on screen, so AdManager neither offers
     * it again nor preloads into this slot.
     */
    public boolean show() {
        if (isLoaded()) {
            showing = true;
            ad.show(activity);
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
     * A held ad blocks further loads for every interstitial slot, because AdManager's preload walk
     * stops when any slot is loaded.
     */
    private void onLoaded(InterstitialAd loadedAd) {
        this.gap = baseGap;
        this.loading = false;
        ad = loadedAd;
        Log.i("engine", "inter onAdLoaded " + priority);
        final InterstitialSlot self = this;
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
        // Backoff of 30 per failure, capped at 120: from 0 a run of failures gives 30, 60, 90,
        // 120, 120.
        this.gap = Math.min(120, this.gap + 30);
        Log.i("engine", adError.getMessage() + " inter priority " + priority);
        ad = null;
        if (activity != null && !activity.isDestroyed()) {
            // Forces a preload pass on AdManager's next tick. That pass skips this slot while its
            // progress is not above the raised gap and tries the next slot in order.
            activity.adsController.interTimer = 1000;
        }
    }

    private void onShowFailed(AdError adError) {
        showing = false;
        AdManager.adDismissed = true;
        // The ad is dropped as on dismissal, so the slot must load again before it can show.
        ad = null;
        Log.d("engine", "The ad failed to show.");
    }

    private void onPaidEvent(AdValue adValue) {
        long priceAdjustedValue = adValue.getValueMicros();
        String currencyCode = adValue.getCurrencyCode();
        Bundle params = new Bundle();
        params.putString("ad_format", "inter");
        params.putString("currency", currencyCode);
        params.putDouble("value", (double)priceAdjustedValue / 1_000_000);
        if (activity != null) { activity.logAdImpression(params); }
    }

    public void addProgress(double delta) { this.progress += delta; }
}
