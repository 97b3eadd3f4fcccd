// Stand-in for the Google Mobile Ads SDK's MobileAds: initialize always completes, and reports
// to its listener from the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    /**
     * Whether the ads play muted, which the game sets once its ads are set up. Nothing in the
     * stand-in depends on it.
     */
    private static volatile boolean appMuted;

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        // Completes one main-looper turn later without setting up any mediation adapter, unlike
        // the SDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationComplete(new InitializationStatus());
                }
            }
        });
    }

    public static void setAppMuted(boolean value) {
        appMuted = value;
    }
}
