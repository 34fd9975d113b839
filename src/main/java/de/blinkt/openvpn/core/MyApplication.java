/*
 * Holds process-wide state for the app as static fields and gives static helpers for the rest of
 * the code. onCreate fills in the shared preferences handle and application context that every
 * other helper reads, so none of them may run before the Application is created. Preference values
 * pass through encodeValue/decodeValue, which apply Base64 and then swap letter case.
 * maybeShowInterstitial keeps an encoded call counter to decide when to show an interstitial, and
 * sendHit posts an encoded JSON report on a background thread.
 */
package de.blinkt.openvpn.core;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.melretix.magicvpn.R;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    public static Context appContext;
    /**
     * Starts empty, so every settings.getString or getInt throws JSONException until other code
     * fills it in.
     */
    public static JSONObject settings = new JSONObject();
    public static SharedPreferences prefs;
    /**
     * The braces part is kept literally here and nothing in this class replaces it.
     */
    public static String baseUrl = "http://service.example/vipi/v{version_name}/";
    public static String dataUrl = "";
    public static String reportUrl = "";
    public static InterstitialAd interstitialAd;
    public static boolean connectionActive = false;
    public static long connectionStartTime = 0;
    public static String hitId = "";
    public static boolean isGoogle = true;

    @Override
    public void onCreate() {
        super.onCreate();
        StartupFix.apply();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
        }
        // Both the logger and the two static fields below take the application context, so they
        // stay valid for the whole process.
        new StatusLogger().init(this.getApplicationContext());
        // Every encoded get/put/remove helper goes through this handle, so they need onCreate to
        // have run first.
        prefs = getApplicationContext().getSharedPreferences("HJGHRTYDFG", Context.MODE_PRIVATE);
        appContext = this;
    }

    /**
     * NotificationChannel only exists from API 26, which is why onCreate calls this only on Oreo
     * and later.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannels() {
        // Create channels
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Background message
        CharSequence name = getString(R.string.channel_name_background);
        // On each launch this runs again with the same id, which updates the existing channel's
        // name and description rather than adding a second channel.
        NotificationChannel mChannel = new NotificationChannel("vpn_bg",
                name, NotificationManager.IMPORTANCE_MIN);

        mChannel.setDescription(getString(R.string.channel_description_background));
        mChannel.enableLights(false);
        mChannel.setLightColor(Color.DKGRAY);
        mNotificationManager.createNotificationChannel(mChannel);

        // Connection status change messages
        name = getString(R.string.channel_name_status);
        // The default importance lets status changes make sound, unlike the minimal-importance
        // background channel.
        mChannel = new NotificationChannel("openvpn_newstat", name, NotificationManager.IMPORTANCE_DEFAULT);

        mChannel.setDescription(getString(R.string.channel_description_status));
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mNotificationManager.createNotificationChannel(mChannel);
    }

    public static void putEncodedInt(String pref, int data) {
        SharedPreferences.Editor editor = prefs.edit();
        String value = String.valueOf(data);
        editor.putString(pref, encodeValue(value));
        // commit writes synchronously and blocks the calling thread until the value is on disk.
        editor.commit();
    }

    public static int getEncodedInt(String pref, int defaultInt) {
        String defaultValue = String.valueOf(defaultInt);
        // The default is encoded here so the decode below treats a missing key like a stored one
        // and returns defaultInt unchanged. A stored value that does not decode to digits makes
        // parseInt throw NumberFormatException.
        String value = prefs.getString(pref, encodeValue(defaultValue));
        String v = decodeValue(value);
        return Integer.parseInt(v);
    }

    public static void putEncodedString(String pref, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(pref, encodeValue(value));
        editor.commit();
    }

    public static String getEncodedString(String pref, String defaultStr) {
        // As with getEncodedInt, encoding the default first means a missing key decodes back to
        // defaultStr.
        String value = prefs.getString(pref, encodeValue(defaultStr));
        return decodeValue(value);
    }

    public static void removePref(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }


    /**
     * Only cased letters change; digits, '+', '/', '=' and newlines pass through. For example
     * "aB1=" becomes "Ab1=". Applying it twice gives back the input, which is what lets
     * decodeValue undo encodeValue.
     */
    public static String swapCase(String s) {
        char c;
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            if (Character.isUpperCase(ch)) {
                c = Character.toLowerCase(ch);
            } else if (Character.isLowerCase(ch)) {
                c = Character.toUpperCase(ch);
            } else {
                c = ch;
            }
            sb.append(c);
        }
        return sb.toString();
    }


    public static String decodeValue(String value) {
        // The case must be swapped back before decoding, because Base64 is case-sensitive and
        // decoding the stored text as is would give different bytes.
        byte[] dataDec = Base64.decode(swapCase(value), Base64.DEFAULT);
        String decodedString = "";
        try {
            decodedString = new String(dataDec, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodedString;
    }

    /**
     * Example: "1" is byte 0x31, Base64.DEFAULT gives "MQ==" plus a trailing newline, and the case
     * swap stores "mq==" with that newline. On decode the newline is ignored.
     */
    public static String encodeValue(String value) {
        String base64 = "";
        try {
            byte[] data = value.getBytes("UTF-8");
            base64 = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return swapCase(base64);
    }

    public static String getSignatureHash() {
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed. Any failure, including a missing
            // package or empty signatures array, falls through to the empty string.
            return signatureHash(info.signatures[0]).toUpperCase();
        } catch (Exception e) {
        }
        return "";
    }

    private static String signatureHash(Signature sig) {
        return sha1Hex(sig.toByteArray());
    }

    /**
     * Returns lowercase hex, two characters per digest byte, so a SHA-1 result is always 40
     * characters. If the algorithm is unavailable the result is an empty string.
     */
    public static String sha1Hex(byte[] bytes) {
        StringBuffer hash = new StringBuffer();

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.update(bytes);

            byte[] digest = md.digest();
                    /* convert the digest into hex format */
            for (int i = 0; i < digest.length; i++) {
                // toHexString drops leading zeros, so a byte like 0x0A gives "a", and the "0" is
                // added to keep it at "0a".
                if ((Integer.toHexString(0xFF & digest[i])).length() == 1) {
                    hash.append("0").append(Integer.toHexString(0xFF & digest[i]));
                } else {
                    hash.append(Integer.toHexString(0xFF & digest[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
        }

        return hash.toString();
    }

    /**
     * Every failed check returns silently. A JSONException from a missing "sin", threshold or page
     * key is caught below, so no ad shows either.
     */
    public static void maybeShowInterstitial(String pageKey) {
        try {
            if (!getSignatureHash().equals(settings.getString("sin"))) {
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            // A threshold of 0 turns interstitials off entirely.
            if (settings.getInt("interstitial_threshold") == 0) {
                return;
            }
            // Each page key must map to exactly 1 in settings for that page to show ads.
            if (settings.getInt(pageKey) != 1) {
                return;
            }
            // The counter starts at 1 when unset. With a threshold of 3, the first two eligible
            // calls raise it to 2 and then 3, and the third call shows the ad and resets it to 1.
            // When the ad is not loaded yet, the counter is left at the threshold, so the next
            // eligible call tries again. interstitialAd must already be assigned elsewhere by the
            // time the counter reaches the threshold.
            if (getEncodedInt("thr", 1) >= settings.getInt("interstitial_threshold")) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    putEncodedInt("thr", 1);
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            } else {
                int newThr = getEncodedInt("thr", 1);
                newThr++;
                putEncodedInt("thr", newThr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts its own thread and returns at once. The caller gets no result, and every
     * exception inside is only printed.
     */
    public static void sendHit(String hitType) {
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The UUID query parameter gives every request a distinct URL, alongside the
                    // disabled caches below. If reportUrl is still empty the URL is invalid, and
                    // the hit is dropped through the outer catch.
                    URL url = new URL(reportUrl + "?random=" + UUID.randomUUID().toString());
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    con.setDefaultUseCaches(false);
                    con.setUseCaches(false);
                    con.setConnectTimeout(1500);//set timeout to 1.5 seconds
                    con.setReadTimeout(1000);//set timeout to 1 seconds;
                    OutputStream requestStream = con.getOutputStream();
                    BufferedWriter requestWriter = new BufferedWriter(new OutputStreamWriter(requestStream, "UTF-8"));
                    String androidId = Settings.Secure.getString(appContext.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    // The "{}" default yields an empty object, so username and password stay empty
                    // strings. isNull covers both a missing key and a JSON null.
                    JSONObject appData = new JSONObject(getEncodedString("app_data", "{}"));
                    String username = "";
                    String password = "";
                    if (!appData.isNull("username")) {
                        username = appData.getString("username");
                    }
                    if (!appData.isNull("password")) {
                        password = appData.getString("password");
                    }
                    JSONObject postData = new JSONObject();
                    postData.put("package_name", appContext.getPackageName());
                    postData.put("version_code", 1);
                    postData.put("version_name", "1.0");
                    postData.put("android_id", androidId);
                    postData.put("username", username);
                    postData.put("password", password);
                    postData.put("sign", getSignatureHash());
                    postData.put("sdk", Build.VERSION.SDK_INT);
                    postData.put("manufacturer", Build.MANUFACTURER);
                    postData.put("model", Build.MODEL);
                    postData.put("firebase_token", getEncodedString("firebase_token", ""));
                    postData.put("hit_id", hitId);
                    postData.put("hit_type", hitType);
                    postData.put("is_google", isGoogle);
                    try {
                        // Reads the "segment" value from the manifest meta-data. A
                        // NameNotFoundException only skips this field, while the rest of the hit
                        // is still sent.
                        ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                        Bundle bundle = ai.metaData;
                        String segment = bundle.getString("segment");
                        postData.put("segment", segment);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The body uses the same Base64 and case-swap encoding as the stored
                    // preferences, so the receiver must reverse it before parsing the JSON.
                    requestWriter.write(encodeValue(postData.toString()));
                    requestWriter.flush();
                    requestWriter.close();
                    requestStream.close();

                    int responseCode = con.getResponseCode();

                    // The response body is read fully on HTTP 200 but never used; nothing is read
                    // for other status codes.
                    if (responseCode == HttpURLConnection.HTTP_OK) { //success
                        BufferedReader in = new BufferedReader(new InputStreamReader(
                                con.getInputStream()));
                        String inputLine;
                        StringBuilder response = new StringBuilder();

                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        in.close();

                    }
                    con.disconnect();

                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(myRunnable);
        thread.start();
    }
}
