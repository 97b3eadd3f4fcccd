// Stand-in for the Google Mobile Ads SDK's AdError: the error given to
// onAdFailedToShowFullScreenContent.
package com.google.android.gms.ads;

public class AdError {
    final int code;
    final String message;

    /**
     * Public so that the ad formats in the subpackages can report failures.
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The SDK's AdError also offers getCode and getDomain.
     */
    public String getMessage() {
        return message;
    }
}
