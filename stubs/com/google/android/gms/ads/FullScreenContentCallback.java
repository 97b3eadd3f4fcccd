// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback: told how a shown interstitial
// or rewarded ad goes.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdImpression and onAdClicked callbacks.
 */
public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    /**
     * The ad was dismissed.
     */
    public void onAdDismissedFullScreenContent() {
    }

    /**
     * The ad was shown.
     */
    public void onAdShowedFullScreenContent() {
    }
}
