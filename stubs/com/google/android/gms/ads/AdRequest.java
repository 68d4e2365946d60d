// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad service is reached.
package com.google.android.gms.ads;

/** A request for an ad; the stand-in carries nothing in it. */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            // Carries no targeting, unlike the SDK's request.
            return new AdRequest();
        }
    }
}
