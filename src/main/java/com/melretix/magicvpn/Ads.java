/*
 * Shows a full-screen interstitial ad configured entirely by the launching intent, then closes
 * itself. onCreate reads the "type", "app_id" and "unit_id" extras and starts loading one ad. The
 * attached listener decides when the activity ends: it finishes once the ad is shown, fails,
 * closes, opens or sends the user away. Outcomes are reported through MyApplication.sendHit only
 * while MyApplication.dataUrl equals "all".
 */
package com.melretix.magicvpn;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import de.blinkt.openvpn.core.MyApplication;

public class Ads extends Activity {

    InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Lets the window extend past the screen decorations so the activity can draw edge to
        // edge.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Only the "admob" type starts an ad here.
        if (getIntent().getStringExtra ("type").equals ("admob")) {
            MobileAds.initialize (this, getIntent().getStringExtra ("app_id"));
            interstitial = new InterstitialAd (this);
            interstitial.setAdUnitId (getIntent().getStringExtra ("unit_id"));
            AdRequest adRequest = new AdRequest.Builder ().build();
            interstitial.loadAd (adRequest);

            interstitial.setAdListener (new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown only when it reports being ready. Calling finish() right
                    // after show() removes this otherwise empty activity from the back stack.
                    if (interstitial.isLoaded()) {
                        if (MyApplication.dataUrl.equals ("all"))
                            MyApplication.sendHit ("admob_success");
                        interstitial.show();
                        finish();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (MyApplication.dataUrl.equals ("all"))
                        MyApplication.sendHit ("admob_failed");
                    finish();
                }

                @Override
                public void onAdClosed() {
                    finish();
                }

                @Override
                public void onAdLeftApplication() {
                    finish();
                }

                @Override
                public void onAdOpened() {
                    finish();
                }
            });
        }
    }

}
