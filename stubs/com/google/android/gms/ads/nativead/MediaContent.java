// Stand-in for the Google Mobile Ads SDK's media content of a native ad, returned by
// NativeAd.getMediaContent() and given to MediaView.setMediaContent. The stand-in's test ads have
// an image and no video, so hasVideoContent() is false.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

public class MediaContent {
    private final VideoController videoController = new VideoController();
    /**
     * The main image, shown by a MediaView that is given this content.
     */
    final Drawable image = new ColorDrawable(Color.LTGRAY);

    MediaContent() {
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /**
     * Whether the content is a video.
     */
    public boolean hasVideoContent() {
        return false;
    }
}
