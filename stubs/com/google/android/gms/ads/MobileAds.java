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
     * The app-wide flag that the game sets with a(true) once its ads are set up. Nothing in the
     * stand-in depends on it.
     */
    private static volatile boolean flag;

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationComplete(new InitializationStatus());
                }
            }
        });
    }

    public static void a(boolean value) {
        flag = value;
    }
}
