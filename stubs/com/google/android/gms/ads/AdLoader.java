// Stand-in for the Google Mobile Ads SDK's AdLoader: loads one native ad. loadAd fills for any
// non-empty unit id, posting the new NativeAd to the OnNativeAdLoadedListener from the main
// looper; otherwise the AdListener is told of the failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeListener = builder.nativeListener;
        this.adListener = builder.adListener;
    }

    /**
     * The request is ignored and any non-empty unit id fills. The real SDK can also fail with no
     * fill or a network error.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty() || nativeListener == null) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: no ad unit id or no native ad listener"));
                    }
                    return;
                }
                nativeListener.onNativeAdLoaded(new NativeAd(adUnitId));
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        /**
         * The context is ignored.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
