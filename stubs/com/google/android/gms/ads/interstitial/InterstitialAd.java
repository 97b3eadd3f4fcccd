// Stand-in for the Google Mobile Ads SDK's InterstitialAd: load fills for any non-empty unit id,
// posting to the main looper. show reports, each posted to the main looper, that the ad was shown,
// its impression's AdValue, and then that it was dismissed. An ad can be shown once; a second
// show fails to show.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    private InterstitialAd() {
    }

    public static void load(Context context, final String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only a null or empty id fails, while the SDK can also report no fill or network
                // errors.
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: no ad unit id"));
                } else {
                    callback.onAdLoaded(new InterstitialAd());
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void show(Activity activity) {
        final boolean again = shown;
        shown = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (again) {
                    if (contentCallback != null) {
                        contentCallback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown"));
                    }
                    return;
                }
                // Nothing is drawn and no user closes the ad: dismissal follows one turn later,
                // and the value is a fixed 10,000 micros, not the served one.
                if (contentCallback != null) contentCallback.onAdShowedFullScreenContent();
                if (paidListener != null) paidListener.onPaidEvent(new AdValue("USD", 10_000L));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (contentCallback != null) contentCallback.onAdDismissedFullScreenContent();
                    }
                });
            }
        });
    }
}
