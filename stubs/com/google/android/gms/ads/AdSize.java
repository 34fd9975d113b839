/* Stand-in for the ad service's banner sizes (an ad service is not rebuilt here). */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** The dialog's banner, 300 x 250 dp. */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    /** The main screen's banner, 320 x 50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    /**
     * Package-private here; the library's AdSize(int, int) constructor is public.
     */
    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** The height in pixels on this device. */
    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
