/* Stand-in for the ad service's listener (an ad service is not rebuilt here): every callback does nothing until overridden. */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad loaded. */
    public void onAdLoaded() {
    }

    /** The ad failed to load. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad closed. */
    public void onAdClosed() {
    }

    /** The user left the app. */
    public void onAdLeftApplication() {
    }

    /** The ad opened. */
    public void onAdOpened() {
    }
}
