// Stand-in for the Google Mobile Ads SDK's AdView: a banner that is a real FrameLayout. loadAd
// fills for any non-empty unit id (posted to the main looper) with a "Test ad" label of the set
// size. The first time a filled banner is visible and not paused counts as its impression and is
// reported to the OnPaidEventListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private OnPaidEventListener paidListener;
    private boolean loaded;
    private boolean paused;
    private boolean destroyed;
    private boolean impressionRecorded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        // An empty unit id or a missing size gets no fill.
        if (adUnitId == null || adUnitId.isEmpty() || adSize == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFilled();
            }
        });
    }

    private void onFilled() {
        if (destroyed) return;
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        TextView label = new TextView(getContext());
        label.setText("Test ad");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.LTGRAY);
        addView(label, new FrameLayout.LayoutParams(
                Math.round(adSize.widthDp * density),
                Math.round(adSize.heightDp * density)));
        loaded = true;
        recordImpressionIfShown();
    }

    private void recordImpressionIfShown() {
        if (!loaded || paused || destroyed || impressionRecorded) return;
        // Checks only this view's visibility flag, which is rechecked on resume but not when the
        // visibility changes; the SDK waits until the banner is on screen and pays the served
        // value, not a fixed 10,000 micros.
        if (getVisibility() != View.VISIBLE) return;
        impressionRecorded = true;
        if (paidListener != null) {
            paidListener.onPaidEvent(new AdValue("USD", 10_000L));
        }
    }

    /**
     * Destroys the banner: it drops its content and takes no further fills.
     */
    public void destroy() {
        destroyed = true;
        paidListener = null;
        removeAllViews();
    }

    /**
     * Pauses the banner.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Resumes the banner.
     */
    public void resume() {
        paused = false;
        recordImpressionIfShown();
    }
}
