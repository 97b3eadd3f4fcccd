// Stand-in for the Google Mobile Ads SDK's AdValue: the revenue of one impression, passed to
// OnPaidEventListener.
package com.google.android.gms.ads;

public final class AdValue {
    private final String currencyCode;
    private final long valueMicros;

    /**
     * Public so that the ad formats in the subpackages can report their impressions.
     */
    public AdValue(String currencyCode, long valueMicros) {
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
