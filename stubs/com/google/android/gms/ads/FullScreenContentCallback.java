// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback: told how a shown interstitial
// or rewarded ad goes. d() is called when the ad is shown and b() when it is dismissed, under the
// short names the game overrides.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    /**
     * The ad was dismissed.
     */
    public void b() {
    }

    /**
     * The ad was shown.
     */
    public void d() {
    }
}
