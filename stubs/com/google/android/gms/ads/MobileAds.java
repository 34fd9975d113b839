/* Stand-in for the ad service's start-up (an ad service is not rebuilt here): keeps the app id. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    static String appId;

    public static void a(Context context, String applicationId) {
        appId = applicationId;
    }
}
