// Stand-in for the Google Mobile Ads SDK's class g_2.o: a(context) returns the one shared handle
// to the ads SDK, which GameSetupTask stores on the board (tileGame.adsSdk). It is called from a
// background thread, so it only keeps the application context.
package com.google.android.gms.ads.g_2;

import android.content.Context;

public final class o {
    private static o instance;

    private final Context context;

    private o(Context context) {
        this.context = context;
    }

    public static synchronized o a(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new o(app != null ? app : context);
        }
        return instance;
    }
}
