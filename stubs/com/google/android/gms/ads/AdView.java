/*
 * Stand-in for the ad service's banner view (an ad service is not rebuilt here): a grey box of the
 * banner's size once a load with a unit id answers, later on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdUnitId(String unitId) {
        adUnitId = unitId;
    }

    /** Loads a banner. */
    public void loadAd(AdRequest request) {
        // Nothing is fetched; the view just turns light grey if a unit id is set, where the
        // library loads and shows an ad.
        post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(adUnitId)) {
                    setBackgroundColor(Color.LTGRAY);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize.widthDp * density), adSize.getHeightInPixels(getContext()));
    }

    /** Resumes. */
    public void resume() {
    }

    /** Pauses. */
    public void pause() {
    }

    /** Destroys. */
    public void destroy() {
    }
}
