/* Stand-in for the ad service's request (an ad service is not rebuilt here): carries nothing. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /** Builds the request. */
        public AdRequest build() {
            // Builds an empty request; the library's request carries targeting such as keywords.
            return new AdRequest();
        }
    }
}
