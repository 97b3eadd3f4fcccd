// Stand-in for the Google Mobile Ads SDK's InitializationStatus: passed to
// onInitializationComplete once MobileAds.initialize has completed.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    /**
     * Public so that MobileAds can report completion.
     */
    public InitializationStatus() {
    }
}
