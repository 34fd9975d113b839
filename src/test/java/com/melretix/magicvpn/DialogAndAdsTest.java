/*
 * Covers two screens that are started with intent extras: the promotional dialog and the ad
 * screen. The dialog shows a title, text, a banner loaded from a file URI and a button. The button
 * sends a click hit, opens the offer URI in the named package if there is one, and finishes the
 * dialog. The ad screen is created with or without an ad unit and must finish either way. It sends
 * a success or failure hit carrying the package name, the device id, the stored username and the
 * segment.
 */
package com.melretix.magicvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.blinkt.openvpn.core.MyApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DialogAndAdsTest extends AppTest {

    private static Dialog openDialog(String package0) throws Exception {
        // A real 6 by 3 PNG in a temporary file gives the dialog an image to load through a file
        // URI. Its width of 6 proves the banner came from this file.
        File image = File.createTempFile("banner", ".png");
        ImageIO.write(new BufferedImage(6, 3, BufferedImage.TYPE_INT_RGB), "png", image);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dialog.class)
                .putExtra("uri", "https://service.example/offer").putExtra("package0", package0)
                .putExtra("image", image.toURI().toString()).putExtra("title", "Offer")
                .putExtra("content", "A faster server").putExtra("buttontext", "Open");
        Dialog dialog = Robolectric.buildActivity(Dialog.class, intent).setup().get();
        // A short idle lets the image load and any posted UI work finish before the test looks.
        idle(10);
        return dialog;
    }

    @Test
    public void bannerDialogShowsItsExtrasAndOpensTheUri() throws Exception {
        // The package extra is padded with spaces. The started intent's package has none, so the
        // dialog trims the value.
        Dialog dialog = openDialog(" com.android.chrome ");
        assertEquals("Offer", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("A faster server", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals(6, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.ic_banner)).getDrawable()).getBitmap().getWidth());
        Button button = dialog.findViewById(R.id.button);
        assertEquals("Open", button.getText().toString());
        // With dataUrl set to all and the local server listening, the click must send a
        // dialog_clicked hit.
        MyApplication.dataUrl = "all";
        BlockingQueue<JSONObject> hits = new LinkedBlockingQueue<>();
        HttpServer server = hitServer(hits);
        button.performClick();
        // poll waits up to five seconds for the hit. It returns null if none arrives, and the test
        // then fails.
        assertEquals("dialog_clicked", hits.poll(5, TimeUnit.SECONDS).getString("hit_type"));
        server.stop(0);
        Intent view = shadowOf(dialog).getNextStartedActivity();
        assertEquals("https://service.example/offer", view.getDataString());
        assertEquals("com.android.chrome", view.getPackage());
        assertTrue(dialog.isFinishing());

        // A package that is blank after trimming sets no package on the view intent, so the system
        // chooses the app that opens the URI.
        Dialog open = openDialog(" ");
        open.findViewById(R.id.button).performClick();
        assertNull(shadowOf(open).getNextStartedActivity().getPackage());
        Dialog closed = openDialog("");
        // The close icon finishes the dialog directly.
        closed.findViewById(R.id.ic_close).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void adsScreenFinishesAfterALoadOrAFailureAndSendsItsHits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A known ANDROID_ID and stored app data let each hit field be checked against an exact
        // value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        MyApplication.putEncodedString("app_data", "{\"username\":\"demo\"}");
        MyApplication.dataUrl = "all";
        BlockingQueue<JSONObject> hits = new LinkedBlockingQueue<>();
        HttpServer server = hitServer(hits);
        // Each case pairs an ad unit id with the hit it must produce: a unit id gives
        // admob_success, and a null unit id gives admob_failed.
        String[][] cases = {{"interstitial-unit", "admob_success"}, {null, "admob_failed"}};
        for (String[] c : cases) {
            Intent intent = new Intent(app, Ads.class)
                    .putExtra("type", "admob").putExtra("app_id", "ads-app-id").putExtra("unit_id", c[0]);
            // The activity is only created, not resumed, and is not yet finishing. The ad's
            // outcome is delivered through the looper, which the idle below runs.
            Ads ads = Robolectric.buildActivity(Ads.class, intent).create().get();
            assertFalse(ads.isFinishing());
            idle(10);
            assertTrue(ads.isFinishing());
            // The queue is shared by both cases. Each poll takes the hit that the current case
            // sent.
            JSONObject hit = hits.poll(5, TimeUnit.SECONDS);
            assertEquals(c[1], hit.getString("hit_type"));
            assertEquals(app.getPackageName(), hit.getString("package_name"));
            assertEquals("a1b2c3", hit.getString("android_id"));
            assertEquals("demo", hit.getString("username"));
            assertEquals("main", hit.getString("segment"));
        }
        server.stop(0);
    }
}
