// Stand-in for the Google Mobile Ads SDK's AdListener: the failure callback that AdLoader reports
// to.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Only the failure callback exists.
     */
    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
