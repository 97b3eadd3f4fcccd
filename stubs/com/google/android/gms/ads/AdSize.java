// Stand-in for the Google Mobile Ads SDK's AdSize: only the banner size o (320 x 50 dp) that
// AdManager sets on its AdView.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize o = new AdSize(320, 50);

    /**
     * Size in dp, read by AdView when it lays out a filled banner.
     */
    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
