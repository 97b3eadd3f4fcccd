// Stand-in for the Google Mobile Ads SDK's NativeAd: a test ad made by AdLoader for the requested
// unit id. Its assets are read under the short names the game calls: b() advertiser, c() body,
// d() call to action, e() headline, f() icon, g() media content, h() price, j() star rating and
// k() store. a() destroys it. Its impression is recorded once it is registered with a
// NativeAdView, and reported to the OnPaidEventListener.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

public class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final String price;
    private final String store;
    private final Double starRating;
    private final Image icon;
    private final MediaContent mediaContent;
    private OnPaidEventListener paidListener;
    private boolean destroyed;
    private boolean impressionRecorded;

    /**
     * Public so that AdLoader can deliver the ads it loads.
     */
    public NativeAd(String adUnitId) {
        this.headline = "Test ad";
        this.body = "Test ad for unit " + adUnitId;
        this.callToAction = "Open";
        this.advertiser = "Test advertiser";
        this.price = "Free";
        this.store = "Test store";
        this.starRating = 4.5;
        this.icon = new Image(new ColorDrawable(Color.GRAY));
        this.mediaContent = new MediaContent();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /**
     * An image asset of the ad, whose drawable is a().
     */
    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable a() {
            return drawable;
        }
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /**
     * Destroys the ad: it records no impression after this.
     */
    public void a() {
        destroyed = true;
        paidListener = null;
    }

    public String b() {
        return advertiser;
    }

    public String c() {
        return body;
    }

    public String d() {
        return callToAction;
    }

    public String e() {
        return headline;
    }

    public Image f() {
        return icon;
    }

    public MediaContent g() {
        return mediaContent;
    }

    public String h() {
        return price;
    }

    public Double j() {
        return starRating;
    }

    public String k() {
        return store;
    }

    /**
     * Called by NativeAdView.setNativeAd. Only the first registration of a live ad counts, and the
     * paid event is posted to the main looper.
     */
    void recordImpression() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || impressionRecorded) return;
                impressionRecorded = true;
                if (paidListener != null) {
                    paidListener.onPaidEvent(new AdValue("USD", 10_000L));
                }
            }
        });
    }
}
