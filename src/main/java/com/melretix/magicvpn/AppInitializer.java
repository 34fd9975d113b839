/*
 * Reads the bundled settings JSON into MyApplication.settings. From those settings it stores an
 * encoded copy, sets the data and report URLs, starts the ads SDK and begins loading one
 * interstitial ad. Every value goes into shared static fields on MyApplication, so those fields
 * hold these values only once init has run.
 */
package com.melretix.magicvpn;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import de.blinkt.openvpn.core.MyApplication;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Loads the settings that ship with the app (res/raw/settings.json) and sets up what reads them:
 * the stored app data, the hit URLs and the interstitial ad.
 */
public class AppInitializer {

    public static void init(Context context) {
        // If the file cannot be read, the settings are kept as they are.
        try (InputStream in = context.getResources().openRawResource(R.raw.settings)) {
            // The \A delimiter makes the scanner return the whole stream as one token, so the file
            // is parsed in one piece. An empty file makes next throw, and the catch below handles
            // that.
            MyApplication.settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If reading failed, this is whatever settings held before the call.
        JSONObject settings = MyApplication.settings;

        // sendHit reads the username and password from this copy.
        MyApplication.putEncodedString("app_data", settings.toString());
        // optString returns a default instead of throwing when a key is missing, so absent keys do
        // not stop the setup.
        MyApplication.dataUrl = settings.optString("data_url");
        MyApplication.reportUrl = settings.optString("report_url");

        MobileAds.initialize(context, settings.optString("admob_app_id"));
        MyApplication.interstitialAd = new InterstitialAd(context);
        MyApplication.interstitialAd.setAdUnitId(settings.optString("interstitial_unit_id"));
        // The ad only starts loading here; nothing in this method shows it.
        MyApplication.interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
