/*
 * Holds at most one native ad for the activity. AdManager.tick calls load whenever its native
 * timer passes gap. canLoad has no timer of its own and refuses while a request is in flight or an
 * ad is held, so a new ad is fetched only after destroy releases the current one. populateView
 * binds a NativeAd's assets to the child views of a NativeAdView whose layout uses the ad_* ids.
 */
package com.pelsaza.matching;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeSlot {
    private MainActivity activity;
    private String adUnitId;
    public NativeAd nativeAd;
    /**
     * Read by AdManager as the load interval. It defaults to 0 until the first success sets
     * baseGap, so the first attempt happens on the first tick that adds positive time.
     */
    public float gap;
    public float baseGap;
    public boolean loading;

    public NativeSlot(MainActivity activity, String unitId, float gap) {
        this.loading = false;
        this.activity = activity;
        this.adUnitId = unitId;
        this.baseGap = gap;
    }

    public boolean canLoad() {
        // Unlike the full-screen slots there is no progress check; timing is left entirely to
        // AdManager.
        return !loading && nativeAd == null && adUnitId != null && !adUnitId.isEmpty();
    }

    public boolean load() {
        if (!canLoad()) return false;
        loading = true;
        AdLoader.Builder builder = new AdLoader.Builder(activity, adUnitId);
        final NativeSlot self = this;
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd loadedAd) {
                // An ad that arrives after the activity is destroyed is released at once instead
                // of stored.
                if (activity.isDestroyed()) {
                    loadedAd.destroy();
                } else {
                    self.onLoaded(loadedAd);
                }
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                self.onLoadFailed(adError);
            }
        });
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
        return true;
    }

    private void onLoaded(NativeAd loadedAd) {
        this.gap = baseGap;
        loading = false;
        // The ad stays held until destroy, and while it is held every later load call returns
        // false.
        nativeAd = loadedAd;
        Log.i("engine", "nativeAd onAdLoaded");
        final NativeSlot self = this;
        nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) { self.onPaidEvent(adValue); }
        });
    }

    private void onLoadFailed(LoadAdError adError) {
        // Backoff of 10 per failure, capped at 120: from baseGap 10 the interval becomes 20, 30
        // and so on up to 120.
        this.gap = Math.min(120, this.gap + 10);
        loading = false;
        Log.i("engine", adError.getMessage() + " nativeAd ");
        nativeAd = null;
    }

    private void onPaidEvent(AdValue adValue) {
        long priceAdjustedValue = adValue.getValueMicros();
        String currencyCode = adValue.getCurrencyCode();
        Bundle params = new Bundle();
        params.putString("ad_format", "native");
        params.putString("currency", currencyCode);
        params.putDouble("value", (double)priceAdjustedValue / 1_000_000);
        if (activity != null) { activity.logAdImpression(params); }
    }

    /**
     * Releasing the held ad also lets canLoad pass again, so the next timed load can fetch a fresh
     * one.
     */
    public void destroy() {
        if (nativeAd != null) nativeAd.destroy();
        nativeAd = null;
    }

    /**
     * Uses the nativeAd parameter, not the field. Each asset view is found by id and registered
     * with adView first. The casts require the layout to use a TextView, Button, ImageView or
     * RatingBar where each is expected.
     */
    public void populateView(NativeAd nativeAd, NativeAdView adView) {
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // A missing text asset becomes INVISIBLE and keeps its space; a missing icon becomes GONE
        // and frees it.
        if (nativeAd.getBody() == null) adView.getBodyView().setVisibility(View.INVISIBLE);
        else { adView.getBodyView().setVisibility(View.VISIBLE); ((TextView) adView.getBodyView()).setText(nativeAd.getBody()); }
        if (nativeAd.getCallToAction() == null) adView.getCallToActionView().setVisibility(View.INVISIBLE);
        else { adView.getCallToActionView().setVisibility(View.VISIBLE); ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction()); }
        if (nativeAd.getIcon() == null) adView.getIconView().setVisibility(View.GONE);
        else { ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable()); adView.getIconView().setVisibility(View.VISIBLE); }
        if (nativeAd.getPrice() == null) adView.getPriceView().setVisibility(View.INVISIBLE);
        else { adView.getPriceView().setVisibility(View.VISIBLE); ((TextView) adView.getPriceView()).setText(nativeAd.getPrice()); }
        if (nativeAd.getStore() == null) adView.getStoreView().setVisibility(View.INVISIBLE);
        else { adView.getStoreView().setVisibility(View.VISIBLE); ((TextView) adView.getStoreView()).setText(nativeAd.getStore()); }
        if (nativeAd.getStarRating() == null) adView.getStarRatingView().setVisibility(View.INVISIBLE);
        else { ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue()); adView.getStarRatingView().setVisibility(View.VISIBLE); }
        if (nativeAd.getAdvertiser() == null) adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        else { ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser()); adView.getAdvertiserView().setVisibility(View.VISIBLE); }

        // Called after every view is registered and filled, so the ad is attached to complete
        // views.
        adView.setNativeAd(nativeAd);

        if (nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent()) {
            VideoController vc = nativeAd.getMediaContent().getVideoController();
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() { @Override public void onVideoEnd() { super.onVideoEnd(); } });
        }
    }
}
