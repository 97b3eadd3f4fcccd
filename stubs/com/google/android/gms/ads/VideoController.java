// Stand-in for the Google Mobile Ads SDK's VideoController: holds the lifecycle callbacks of a
// native ad's media. The stand-in's test ads have no video, so the callbacks are only stored.
package com.google.android.gms.ads;

public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public VideoController() {
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        /**
         * The video ended.
         */
        public void onVideoEnd() {
        }
    }
}
