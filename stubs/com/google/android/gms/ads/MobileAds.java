/* Stand-in for the ad service's start-up (an ad service is not rebuilt here): the stand-in ads need no start. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
