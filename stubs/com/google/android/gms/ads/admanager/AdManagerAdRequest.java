// Stand-in for the Google Mobile Ads SDK's AdManagerAdRequest: an empty request, built with
// new AdManagerAdRequest.Builder().build(), that AdView.loadAd accepts.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

public class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
