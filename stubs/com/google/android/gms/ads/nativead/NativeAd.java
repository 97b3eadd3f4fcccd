// Stand-in for the Google Mobile Ads SDK's NativeAd: a test ad made by AdLoader for the requested
// unit id. destroy() destroys it. Its impression is recorded once it is registered with a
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
        // Assets are fixed test values, while the SDK fills them from the served ad and may leave
        // optional ones, such as price or star rating, null.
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
     * An image asset of the ad.
     */
    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /**
     * Destroys the ad: it records no impression after this.
     */
    public void destroy() {
        destroyed = true;
        paidListener = null;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public String getPrice() {
        return price;
    }

    public Double getStarRating() {
        return starRating;
    }

    public String getStore() {
        return store;
    }

    /**
     * Called by NativeAdView.setNativeAd. Only the first registration of a live ad counts, and the
     * paid event is posted to the main looper.
     */
    void recordImpression() {
        // Recorded on registration whether or not the view is attached or visible, at a fixed
        // 10,000 micros USD; the SDK waits until the ad is on screen and reports its actual value.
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
