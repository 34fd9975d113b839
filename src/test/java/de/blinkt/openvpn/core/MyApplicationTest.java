/*
 * Robolectric tests for the app's start-up, its encoded preferences, its signature hash and
 * CIDRIP's prefix handling. The first two tests read MyApplication's static appContext and prefs,
 * so they depend on the application's start-up having run before the test body. The CIDR test
 * builds its objects directly and needs no app state.
 */
package de.blinkt.openvpn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.melretix.magicvpn.R;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startCreatesTheNotificationChannelsAndPreferences() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.channel_name_background), manager.getNotificationChannel("vpn_bg").getName());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("openvpn_newstat").getImportance());
        assertEquals(app, MyApplication.appContext);
        assertTrue(MyApplication.prefs.getAll().isEmpty());
    }

    @Test
    public void preferencesAreStoredEncodedAndTheSignatureHashed() throws Exception {
        MyApplication.putEncodedString("app_data", "{\"username\":\"Ünïcode\"}");
        String stored = MyApplication.prefs.getString("app_data", "");
        // The raw stored text must not show the JSON key, so an unencoded write fails here.
        assertFalse(stored.contains("username"));
        assertEquals("{\"username\":\"Ünïcode\"}", MyApplication.getEncodedString("app_data", ""));
        MyApplication.putEncodedInt("thr", -12);
        assertEquals(-12, MyApplication.getEncodedInt("thr", 1));
        assertEquals(7, MyApplication.getEncodedInt("missing", 7));

        assertEquals("", MyApplication.getSignatureHash());
        // The hex string yields the bytes 0x0f 0x0e 0x0d that are hashed below.
        Signature signature = new Signature("0f0e0d");
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[] {signature};
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(new byte[] {0x0f, 0x0e, 0x0d});
        // A SHA-1 digest is 20 bytes, so %040X pads to 40 upper-case hex digits and keeps leading
        // zero bytes.
        assertEquals(String.format("%040X", new java.math.BigInteger(1, digest)), MyApplication.getSignatureHash());
    }

    @Test
    public void cidrTakesThePrefixOfAContiguousMaskAndNormalises() {
        CIDRIP route = new CIDRIP("198.51.100.77", "255.255.255.0");
        assertEquals("198.51.100.77/24", route.toString());
        assertTrue(route.normalise());
        assertEquals("198.51.100.0/24", route.toString());
        assertFalse(route.normalise());
        // A mask whose ones are not contiguous gives /32, and an all-zero mask gives /0.
        assertEquals(32, new CIDRIP("198.51.100.77", "255.0.255.0").prefixLength);
        assertEquals(0, new CIDRIP("198.51.100.77", "0.0.0.0").prefixLength);
    }
}
