// Stand-in for the Google Mobile Ads SDK's AdRequest: an empty request, built with
// new AdRequest.Builder().build(), that the load calls accept.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
