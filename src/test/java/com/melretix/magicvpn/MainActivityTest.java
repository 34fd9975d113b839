/*
 * Drives the main screen together with the VPN service, doing the host's part by hand. start binds
 * a live OpenVPNService so MainActivity can reach it. tapConnect follows a connect tap through
 * LaunchVPN into that same service. The tests then read the button's drawable, the status text,
 * the timer and the drawn status graphic. Other tests cover a failed profile import, the drawer
 * and its items, the rating prompt, the banner slots chosen by main_banner and sin, and the
 * interstitial counter. Every test relies on the reset in AppTest.
 */
package com.melretix.magicvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.MyApplication;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

public class MainActivityTest extends AppTest {

    /**
     * This is the application Robolectric built for the current test. Its shadow records bindings
     * and started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * start sets this, so tapConnect can hand the started intent to the same service the activity
     * is bound to.
     */
    private OpenVPNService service;
    /**
     * Kept so that a test can take the screen to the end of its lifecycle.
     */
    private ActivityController<MainActivity> screen;

    /** Does the host's part for the VPN service: binds it as Android would. */
    private MainActivity start() {
        ServiceController<OpenVPNService> controller = Robolectric.buildService(OpenVPNService.class).create();
        service = controller.get();
        // Robolectric does not bind a service by itself. The binder the service returns for
        // START_SERVICE is registered for its component, and the activity's bindService then
        // receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                service.onBind(new Intent(OpenVPNService.START_SERVICE)));
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the binding callback and the first frames run.
        idle(100);
        return screen.get();
    }

    /** Taps connect and does the host's part: runs LaunchVPN, then starts the service it asked for. */
    private LaunchVPN tapConnect(MainActivity activity) {
        activity.connectButton.performClick();
        // The tap starts LaunchVPN. Building LaunchVPN from that very intent lets it run its
        // permission check and request the service.
        LaunchVPN launch = Robolectric.buildActivity(LaunchVPN.class, shadowOf(activity).getNextStartedActivity()).create().get();
        Intent started = shadowOf(app).getNextStartedService();
        // A null here means LaunchVPN asked for no service, as happens while it waits for VPN
        // permission in refusedPermissionLeavesItDisconnected.
        if (started != null) {
            // onStartCommand is called by hand with start id 1, as Android would do after
            // startService.
            service.onStartCommand(started, 0, 1);
        }
        idle(100);
        return launch;
    }

    private static void assertState(MainActivity activity, int background, String status) {
        // Robolectric records the resource id a drawable was created from. The button's state is
        // checked by that id rather than by its pixels.
        assertEquals(background, shadowOf(activity.connectButton.getBackground()).getCreatedFromResId());
        assertEquals(status, activity.statusText.getText().toString());
    }

    @Test
    public void connectsAndDisconnectsThroughTheDialog() {
        MainActivity activity = start();
        assertTrue(activity.connectButton.isEnabled());
        assertState(activity, R.drawable.red_bt, "Tap To Connect");

        tapConnect(activity);
        // Right after the tap the screen shows the connecting state, in which a tap cancels.
        assertState(activity, R.drawable.orange_bt, "Tap To Cancel");
        // Two seconds of fake time later, the service has reported connected.
        idle(2000);
        assertState(activity, R.drawable.green_bt, "Tap To Disconnect");
        assertTrue(MyApplication.connectionStartTime > 0);
        // Moving the start back by 3,725,000 ms (3725 s, or 1 h 2 min 5 s) makes the next timer
        // tick show 01:02:05.
        MyApplication.connectionStartTime -= 3725_000;
        idle(50);
        assertEquals("01:02:05", activity.connectButton.getText().toString());

        // show_disconnect_dialog is 1: the tap asks first
        activity.connectButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // button1 in the dialog confirms the disconnect. After the idle, the dialog must be gone
        // and the timer reset.
        dialog.findViewById(R.id.button1).performClick();
        idle(50);
        assertFalse(dialog.isShowing());
        assertState(activity, R.drawable.red_bt, "Tap To Connect");
        assertEquals("00:00:00", activity.connectButton.getText().toString());
        // The service must have stopped itself, not only dropped the connection.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void refusedPermissionLeavesItDisconnected() {
        MainActivity activity = start();
        // A non-null prepare result means the VPN permission is missing. LaunchVPN therefore
        // starts the consent activity instead of asking for the service.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PERMISSION"));
        LaunchVPN launch = tapConnect(activity);
        // Answering the consent activity with RESULT_CANCELED stands for the user's refusal.
        shadowOf(launch).receiveResult(shadowOf(launch).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle(100);
        assertTrue(launch.isFinishing());
        // After the refusal, no request to start the service may have been made.
        assertNull(shadowOf(app).getNextStartedService());
        assertState(activity, R.drawable.red_bt, "Tap To Connect");
        assertFalse(MyApplication.connectionActive);
    }

    @Test
    public void cancelWhileConnectingStopsAtOnce() {
        MainActivity activity = start();
        tapConnect(activity);
        // Tapping the status text while connecting cancels at once. No confirmation dialog
        // appears, and three seconds later the screen is still disconnected with no start time.
        activity.statusText.performClick();
        idle(3000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertState(activity, R.drawable.red_bt, "Tap To Connect");
        assertEquals(0, MyApplication.connectionStartTime);
    }

    /**
     * Replaces AppInitializer.init for one test. The settings it supplies hold credentials and a
     * profile made only of client and dev tun lines, and the test expects the import of that
     * profile to fail.
     */
    @Implements(AppInitializer.class)
    public static class SettingsWithoutServer {
        @Implementation
        public static void init(Context context) throws Exception {
            MyApplication.settings = new JSONObject().put("username", "u").put("password", "p").put("profile", "client\ndev tun\n");
        }
    }

    /**
     * The app's package must be instrumented for Robolectric to apply a shadow to one of the app's
     * own classes.
     */
    @Test
    @Config(shadows = SettingsWithoutServer.class, instrumentedPackages = "com.melretix.magicvpn")
    public void failedImportKeepsConnectDisabled() {
        MainActivity activity = start();
        assertFalse(activity.connectButton.isEnabled());
        // Only the start of the toast, the init_fail string, is checked. Any detail after it may
        // vary.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.init_fail)));
    }

    /**
     * Native graphics mode is needed so that drawing into a bitmap produces real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void statusGraphicTakesTheStateColours() {
        MainActivity activity = start();
        String[] states = {"NOPROCESS", "CONNECTING", "CONNECTED"};
        String[] colours = {"#ff1744", "#FD9E0F", "#7ed320"};
        for (int i = 0; i < states.length; i++) {
            // The level passed is the same each time, so connectionState must follow the state
            // name alone.
            VpnStatus.updateState(states[i], "", 0, ConnectionStatus.LEVEL_CONNECTING);
            // angle2 must grow across each idle. This shows the animation runs while frames arrive
            // with the clock.
            float before = activity.angle2;
            idle(50);
            assertEquals(i, activity.connectionState);
            assertTrue(activity.angle2 > before);
            View view = activity.vectorView;
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The pixel at the centre of the drawn graphic must equal the entry of colours at the
            // same index as the state.
            assertEquals(Color.parseColor(colours[i]), bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2));
        }
        // the animation ends with the screen
        screen.pause().stop().destroy();
        // After the activity is destroyed, further frames must leave angle2 unchanged.
        float last = activity.angle2;
        idle(50);
        assertEquals(last, activity.angle2, 0);
    }

    /** Robolectric never draws, so the host's draw pass, which moves the drawer, is done here. */
    private static void slide(DrawerLayout drawer) {
        // Three rounds of 500 ms, each followed by a computeScroll, carry the drawer's settle
        // animation to its end.
        for (int i = 0; i < 3; i++) {
            idle(500);
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerOpensClosesAndItsItemsStart() throws Exception {
        // Stored preferences, including counters such as comment_state, are cleared before the
        // screen starts.
        MyApplication.prefs.edit().clear().commit();
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.action_menu).performClick();
        slide(drawer);
        // 3 is Gravity.LEFT, the edge the drawer is checked on.
        assertTrue(drawer.isDrawerOpen(3));
        // With the drawer open, back closes the drawer and leaves the activity running.
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(3));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.menu_share).performClick();
        // The share item starts a chooser, so the share intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MyApplication.settings.getString("app_share_text"), share.getStringExtra(Intent.EXTRA_TEXT));
        // Once app_share_text is removed, the share item starts nothing.
        MyApplication.settings.remove("app_share_text");
        activity.findViewById(R.id.menu_share).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.menu_about).performClick();
        // AboutActivity is built from the intent the menu item started, as Android would build it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Magic VPN\nVersion 1.0", ((TextView) about.findViewById(R.id.about_text)).getText().toString());
        about.findViewById(R.id.action_back).performClick();
        assertTrue(about.isFinishing());
        activity.findViewById(R.id.menu_contact).performClick();
        // Contact also goes through a chooser, and the intent inside it carries a mailto URI.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());

        // Rating: fewer than 4 stars opens nothing, 4 or more the store page; either ends the prompts
        for (int stars : new int[] {2, 5}) {
            MyApplication.putEncodedInt("comment_state", 1);
            activity.findViewById(R.id.menu_rate).performClick();
            ((RatingBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ratingBar)).setRating(stars);
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(stars >= 4, store != null && "com.android.vending".equals(store.getPackage()));
            assertEquals(-1, MyApplication.getEncodedInt("comment_state", 0));
        }
    }

    @Test
    public void ratingPromptComesAfterCommentNumberStarts() {
        // With comment_state at 4, the first start only counts up to 5 and shows no prompt. The
        // next start shows the prompt, and the counter moves to 1.
        MyApplication.putEncodedInt("comment_state", 4);
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(5, MyApplication.getEncodedInt("comment_state", 0));
        start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, MyApplication.getEncodedInt("comment_state", 0));
    }

    /** Starts the main screen with these settings, as when a connection is already flagged. */
    private MainActivity startWith(String sin, int mainBanner) throws Exception {
        // init fills MyApplication.settings first. sin and main_banner are then written over the
        // loaded values.
        AppInitializer.init(app);
        MyApplication.settings.put("sin", sin).put("main_banner", mainBanner);
        MyApplication.connectionActive = true;
        return start();
    }

    @Test
    public void bannersFollowMainBannerOnlyForTheReleaseSignature() throws Exception {
        String hash = signApp();
        // Each case lists sin, main_banner, and the expected bottom and top slot heights. A height
        // of 50 marks a slot holding an AdView, and 25 marks an empty slot. main_banner 1 fills
        // the bottom slot, 2 fills the top, and 0 fills neither. A sin other than the app's hash
        // keeps both slots empty whatever main_banner says.
        Object[][] cases = {{hash, 1, 50, 25}, {hash, 2, 25, 50}, {hash, 0, 25, 25}, {"OTHER", 1, 25, 25}};
        for (Object[] c : cases) {
            MainActivity activity = startWith((String) c[0], (Integer) c[1]);
            ViewGroup bottom = activity.findViewById(R.id.bottom_ad_layout);
            ViewGroup top = activity.findViewById(R.id.top_ad_layout);
            assertEquals(c[2], bottom.getLayoutParams().height);
            assertEquals(c[3], top.getLayoutParams().height);
            // The cast to Integer is compared with an int literal, so the value is unboxed and
            // compared by value, not by reference.
            assertEquals((Integer) c[2] == 50, bottom.getChildAt(0) instanceof AdView);
            assertEquals((Integer) c[3] == 50, top.getChildAt(0) instanceof AdView);
        }
    }

    @Test
    public void disconnectDialogShowsItsBanner() throws Exception {
        MainActivity activity = startWith(signApp(), 0);
        VpnStatus.updateState("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        idle(50);
        activity.connectButton.performClick();
        ViewGroup adLayout = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ad_layout);
        // The disconnect dialog's ad slot is 250 high and holds an AdView, even with main_banner
        // set to 0.
        assertEquals(250, adLayout.getLayoutParams().height);
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
    }

    @Test
    public void interstitialShowsEveryThresholdCount() throws Exception {
        AppInitializer.init(app);
        // Lets the work that init posted run before the counter is checked.
        idle(10);
        // While sin is not the app's hash, the call leaves thr at 1.
        MyApplication.maybeShowInterstitial("interstitial_start_app");
        assertEquals(1, MyApplication.getEncodedInt("thr", 1));

        MyApplication.settings.put("sin", signApp());
        // With interstitial_connected set to 0, that key's call also leaves thr at 1.
        MyApplication.settings.put("interstitial_connected", 0);
        MyApplication.maybeShowInterstitial("interstitial_connected");
        assertEquals(1, MyApplication.getEncodedInt("thr", 1));
        // Two start_app calls raise thr to 3 while the ad stays loaded. The third call shows the
        // ad, which uses up the loaded ad, and thr returns to 1.
        MyApplication.maybeShowInterstitial("interstitial_start_app");
        MyApplication.maybeShowInterstitial("interstitial_start_app");
        assertEquals(3, MyApplication.getEncodedInt("thr", 1));
        assertTrue(MyApplication.interstitialAd.isLoaded());
        MyApplication.maybeShowInterstitial("interstitial_start_app");
        assertFalse(MyApplication.interstitialAd.isLoaded());
        assertEquals(1, MyApplication.getEncodedInt("thr", 1));
    }
}
