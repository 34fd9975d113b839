/* Stand-in for the ad service's listener (an ad service is not rebuilt here): every callback does nothing until overridden. */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad loaded. */
    public void a() {
    }

    /** The ad failed to load. */
    public void a(int errorCode) {
    }

    /** The ad closed. */
    public void b() {
    }

    /** The user left the app. */
    public void c() {
    }

    /** The ad opened. */
    public void d() {
    }
}
