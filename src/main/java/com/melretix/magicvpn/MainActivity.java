/*
 * Runs the app's main screen, which connects and disconnects a VPN profile and reflects the
 * connection state in text, button backgrounds and an animated vector graphic. A tap on the status
 * text, the graphic or the connect button calls toggleConnection. That either starts the profile
 * named after the device model through LaunchVPN, or stops the bound OpenVPN service, possibly
 * after a confirmation dialog. Status callbacks from VpnStatus run on the UI thread and set
 * connectionState and MyApplication.connectionActive. A ValueAnimator reads connectionState on
 * every frame to recolour and rotate the graphic and refresh the elapsed-time text. onCreate also
 * imports the stored profile, counts launches toward a rating prompt and sizes optional banner ads
 * from values in MyApplication.settings.
 */
package com.melretix.magicvpn;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.sdsmdg.harjot.vectormaster.VectorMasterView;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.MyApplication;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnServiceControl;
import de.blinkt.openvpn.core.VpnStatus;

import org.json.JSONException;

/**
 * Main screen of the application: toggles the vpn connection, animates the
 * status graphic and shows the drawer menu and the banner ads.
 */
public class MainActivity extends android.support.v7.app.AppCompatActivity implements VpnStatus.ByteCountListener, VpnStatus.StateListener {

    // 0 = disconnected, 1 = connecting, 2 = connected
    public int connectionState=0;
    public TextView statusText;
    /**
     * Drawn vector graphic whose paths and groups are looked up by name in onCreate and restyled
     * on every animation frame.
     */
    VectorMasterView vectorView;
    /**
     * Kept so that finish() can cancel the import if the activity closes before it completes; it
     * stays null when onCreate skips the import because a connection is already flagged.
     */
    private ProfileImportTask initTask;
    LinearLayout rateLayout, shareLayout, aboutLayout, contactLayout;

    /**
     * Paths from the vector resource, fetched by name in onCreate; the animator sets their fill
     * colours on each frame according to connectionState.
     */
    com.sdsmdg.harjot.vectormaster.models.PathModel r1Path, r2Path, r3Path, b1Path, b2Path, b3Path, k1Path, k2Path, k3Path;
    /**
     * Groups c2 and c3 of the graphic, rotated by angle2 and angle3 respectively on each frame.
     */
    com.sdsmdg.harjot.vectormaster.models.GroupModel circle2Group, circle3Group;

    /**
     * Shared by the rating and disconnect dialogs; each show method overwrites it, and their
     * listeners dismiss whichever dialog was created last.
     */
    AlertDialog dialog;
    /**
     * Rotation in degrees, changed per frame: angle3 counts down and wraps below -360, and angle2
     * counts up by a step that depends on connectionState and wraps above 360.
     */
    float angle2 = 0, angle3 = 0;
    private ValueAnimator animator;

    private DrawerLayout drawerLayout;
    ImageButton menuButton;
    ImageButton appsButton;
    public Button connectButton;
    /**
     * Remote control interface of the bound OpenVPN service; null until onServiceConnected runs
     * and again after onServiceDisconnected.
     */
    private VpnServiceControl vpnService;
    RelativeLayout bottomAdLayout;
    RelativeLayout topAdLayout;

    AdView bottomBannerView;
    AdView topBannerView;
    /**
     * Medium rectangle banner inside the disconnect dialog; kept as a field so lifecycle callbacks
     * can pause, resume and destroy it after the dialog is gone.
     */
    AdView disconnectAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);

        menuButton = findViewById(R.id.action_menu);
        appsButton = findViewById(R.id.action_apps);

        // The button that opens AppsActivity is shown only on API 21 (Lollipop) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            appsButton.setVisibility(View.VISIBLE);
        else
            appsButton.setVisibility(View.GONE);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        appsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AppsActivity.class);
                startActivity(intent);
            }
        });


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Safe to dereference here because setSupportActionBar on the line above has just
        // installed the toolbar as the action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        statusText = findViewById(R.id.text);

        // The status text, the graphic and the connect button all route taps to toggleConnection,
        // so each of them toggles in the same way.
        statusText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleConnection();
            }
        });

        vectorView = findViewById(R.id.test);


        vectorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleConnection();
            }
        });


        // Lookups go by the path names inside the vector resource; the animator later dereferences
        // these fields without checks, so each name must exist in the drawable.
        b1Path = vectorView.findPath("b1");
        b2Path = vectorView.findPath("b2");
        b3Path = vectorView.findPath("b3");

        r1Path = vectorView.findPath("r1");
        r2Path = vectorView.findPath("r2");
        r3Path = vectorView.findPath("r3");

        k1Path = vectorView.findPath("k1");
        k2Path = vectorView.findPath("k2");
        k3Path = vectorView.findPath("k3");

        circle2Group = vectorView.findGroup("c2");
        circle3Group = vectorView.findGroup("c3");

        // The animated 0..1 value itself is never read; the animator serves only as a per-frame
        // callback.
        animator = ValueAnimator.ofFloat(0, 1);
        // Long.MAX_VALUE makes the animator run for as long as the activity lives (onDestroy cancels
        // it), so the update listener acts as a per-frame tick for the timer text and the rotating
        // graphic.
        animator.setDuration(Long.MAX_VALUE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // connectButton is assigned only after animator.start() further down, so an update
                // that arrives before that assignment would find it null.
                if(connectButton!=null){
                    // Shows the time since MyApplication.connectionStartTime. The disconnected
                    // status callbacks reset it to 0, which shows as 00:00:00.
                    connectButton.setText(formatElapsed(MyApplication.connectionStartTime));
                }
                // circle3 turns 0.1 degree per frame in every state, whatever connectionState
                // holds.
                angle3 -= 0.1;

                if (angle3 < -360) {
                    angle3 = 0;
                }

                circle3Group.setRotation(angle3);

                if (connectionState == 0) {
                    r1Path.setFillColor(Color.parseColor("#000000"));
                    r2Path.setFillColor(Color.parseColor("#000000"));
                    r3Path.setFillColor(Color.parseColor("#000000"));

                    b1Path.setFillColor(Color.parseColor("#ff1744"));
                    b2Path.setFillColor(Color.parseColor("#ff1744"));
                    b3Path.setFillColor(Color.parseColor("#ff1744"));

                    k1Path.setFillColor(Color.parseColor("#7A7A7A"));
                    k2Path.setFillColor(Color.parseColor("#7A7A7A"));
                    k3Path.setFillColor(Color.parseColor("#7A7A7A"));

                    // While disconnected, circle2 turns slowly at 0.1 degree per frame.
                    angle2 += 0.1;

                    if (angle2 > 360) {
                        angle2 = 0;
                    }

                    circle2Group.setRotation(angle2);


                }
                if (connectionState == 1) {
                    b1Path.setFillColor(Color.parseColor("#FD9E0F"));
                    b2Path.setFillColor(Color.parseColor("#FD9E0F"));
                    b3Path.setFillColor(Color.parseColor("#FD9E0F"));

                    k1Path.setFillColor(Color.parseColor("#FD9E0F"));
                    k2Path.setFillColor(Color.parseColor("#FD9E0F"));
                    k3Path.setFillColor(Color.parseColor("#FD9E0F"));


                    // The r paths light up one per quarter turn of circle2, tested before this
                    // frame's step. For example, at angle2 = 200 r1 and r2 are coloured and r3
                    // stays black; after wrapping to 0 all three go back to black.
                    if (angle2 <= 90) {
                        r1Path.setFillColor(Color.parseColor("#000000"));
                        r2Path.setFillColor(Color.parseColor("#000000"));
                        r3Path.setFillColor(Color.parseColor("#000000"));

                    } else if (angle2 > 90 && angle2 <= 180) {
                        r1Path.setFillColor(Color.parseColor("#8A560A"));
                        r2Path.setFillColor(Color.parseColor("#000000"));
                        r3Path.setFillColor(Color.parseColor("#000000"));

                    } else if (angle2 > 180 && angle2 <= 270) {
                        r1Path.setFillColor(Color.parseColor("#8A560A"));
                        r2Path.setFillColor(Color.parseColor("#4A3210"));
                        r3Path.setFillColor(Color.parseColor("#000000"));

                    } else if (angle2 > 270) {
                        r1Path.setFillColor(Color.parseColor("#8A560A"));
                        r2Path.setFillColor(Color.parseColor("#4A3210"));
                        r3Path.setFillColor(Color.parseColor("#271E15"));
                    }

                    // At 3 degrees per frame the connecting spin is the fastest of the three
                    // states, so the r paths cycle through a full turn in 120 frames.
                    angle2 += 3;

                    if (angle2 > 360) {
                        angle2 = 0;
                    }

                    circle2Group.setRotation(angle2);
                }
                if (connectionState == 2) {
                    r1Path.setFillColor(Color.parseColor("#48731a"));
                    r2Path.setFillColor(Color.parseColor("#2d3f17"));
                    r3Path.setFillColor(Color.parseColor("#1b2115"));

                    b1Path.setFillColor(Color.parseColor("#7ed320"));
                    b2Path.setFillColor(Color.parseColor("#7ed320"));
                    b3Path.setFillColor(Color.parseColor("#7ed320"));

                    k1Path.setFillColor(Color.parseColor("#7ed320"));
                    k2Path.setFillColor(Color.parseColor("#7ed320"));
                    k3Path.setFillColor(Color.parseColor("#7ed320"));

                    // While connected, circle2 turns at 1 degree per frame.
                    angle2 += 1;

                    if (angle2 > 360) {
                        angle2 = 0;
                    }

                    circle2Group.setRotation(angle2);
                }

                // Path and group changes only take effect once the view redraws, which this call
                // requests.
                vectorView.update();
            }
        });
        animator.start();


        // show connector button
        connectButton = findViewById(R.id.buttonConnect);


        // Profile setup and import run only while no connection is flagged. Failures in the profile
        // manager calls are only logged, and the import below still starts.
        if (!MyApplication.connectionActive) {
            // The profile named after the device model is removed and the list saved before
            // AppInitializer and the import run; the import is then expected to store a fresh
            // profile under that name for connect() to find. An exception here is only logged.
            try {
                ProfileManager vpnList = ProfileManager.getInstance(this);

                VpnProfile suggestedProfile = vpnList.getProfileByName(Build.MODEL);

                vpnList.removeProfile(this, suggestedProfile);
                vpnList.saveProfileList(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppInitializer.init(this);


            // Disabled until the profile import has finished
            connectButton.setEnabled(false);

            // Empty defaults remain if a settings key is missing, and the import is still started
            // with them.
            String username = "";
            String password = "";
            String config = "";

            try {
                username = MyApplication.settings.getString("username");
                password = MyApplication.settings.getString("password");
                config = MyApplication.settings.getString("profile");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            initTask = new ProfileImportTask(this, config, username, password, new ProfileImportTask.ProfileImportCallback() {
                @Override
                public void onSuccess() {
                    // The button is enabled only on success; after onError it stays disabled for
                    // this activity instance, although the status text and graphic still call
                    // toggleConnection.
                    connectButton.setEnabled(true);
                }

                @Override
                public void onError(String message) {
                    Toast.makeText(MainActivity.this, getString(R.string.init_fail) + message, Toast.LENGTH_SHORT).show();
                }
            });

            // When a connection is already flagged, this whole block is skipped and the connect
            // button keeps its enabled state from the layout.
            initTask.execute();
        }

        connectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleConnection();
            }
        });

        rateLayout = findViewById(R.id.menu_rate);
        rateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });

        shareLayout = findViewById(R.id.menu_share);
        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // getString throws if app_share_text is missing; the catch below then drops
                    // the share silently.
                    intent.putExtra(Intent.EXTRA_TEXT, MyApplication.settings.getString("app_share_text"));
                    startActivity(Intent.createChooser(intent, "Share"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        aboutLayout = findViewById(R.id.menu_about);
        aboutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        contactLayout = findViewById(R.id.menu_contact);
        contactLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto: contact@mail.example"));
                    startActivity(Intent.createChooser(intent, "Send email"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // comment_state counts launches, and -1 marks that the user has rated, which stops the
        // prompt for good. With comment_number = 3, launches store 1, 2 and 3 in turn. The fourth
        // launch reads 3, resets to 0, shows the dialog and then increments to 1. If the user
        // leaves without rating, the count restarts from 1.
        if (MyApplication.getEncodedInt("comment_state", 0) != -1) {
            try {
                // A missing comment_number key throws JSONException, so the dialog is not shown,
                // but the increment below still runs.
                if (MyApplication.getEncodedInt("comment_state", 0) >= MyApplication.settings.getInt("comment_number")) {
                    MyApplication.putEncodedInt("comment_state", 0);
                    showRatingDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Count app starts until the rating dialog is due again
        if (MyApplication.getEncodedInt("comment_state", 0) != -1) {
            MyApplication.putEncodedInt("comment_state", MyApplication.getEncodedInt("comment_state", 0) + 1);
        }


        try {

            // Height of the banner ad size in pixels
            int adHeight = AdSize.BANNER.getHeightInPixels(this);
            // The half height pads whichever layout holds no banner. For example, the 50 dp banner
            // at density 2.0 gives adHeight 100 px and halfAdHeight 50 px.
            int halfAdHeight = adHeight / 2;

            bottomAdLayout = findViewById(R.id.bottom_ad_layout);
            topAdLayout = findViewById(R.id.top_ad_layout);

            // Ads are shown only when the value from getSignatureHash equals the string stored
            // under the settings key sin and the device runs API 21 or higher; otherwise both
            // layouts get half-height spacing.
            if (MyApplication.getSignatureHash().equals(MyApplication.settings.getString("sin")) && Build.VERSION.SDK_INT >= 21) {

                // main_banner picks the placement: 1 puts the banner at the bottom, 2 at the top,
                // and any other value shows none. The layout without a banner gets half the banner
                // height.
                if (MyApplication.settings.getInt("main_banner") == 1) {

                    // Show the banner on bottom layout.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomAdLayout.getLayoutParams();
                    layoutParams.height = adHeight;
                    bottomAdLayout.setLayoutParams(layoutParams);

                    ViewGroup.MarginLayoutParams layoutParamsTop = (RelativeLayout.LayoutParams) topAdLayout.getLayoutParams();
                    layoutParamsTop.height = halfAdHeight;
                    topAdLayout.setLayoutParams(layoutParamsTop);

                    bottomBannerView = new AdView(this);
                    bottomBannerView.setAdSize(AdSize.BANNER);
                    bottomBannerView.setAdUnitId(MyApplication.settings.getString("main_banner_unit_id"));
                    bottomAdLayout.addView(bottomBannerView);

                    // Gen an Ad request
                    AdRequest adRequest = new AdRequest.Builder().build();

                    bottomBannerView.loadAd(adRequest);


                } else if (MyApplication.settings.getInt("main_banner") == 2) {

                    // Show the banner on top layout.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topAdLayout.getLayoutParams();
                    layoutParams.height = adHeight;
                    topAdLayout.setLayoutParams(layoutParams);

                    ViewGroup.MarginLayoutParams layoutParamsBottom = (ViewGroup.MarginLayoutParams) bottomAdLayout.getLayoutParams();
                    layoutParamsBottom.height = halfAdHeight;
                    bottomAdLayout.setLayoutParams(layoutParamsBottom);

                    topBannerView = new AdView(this);
                    topBannerView.setAdSize(AdSize.BANNER);
                    topBannerView.setAdUnitId(MyApplication.settings.getString("main_banner_unit_id"));
                    topAdLayout.addView(topBannerView);

                    // Gen an Ad request
                    AdRequest adRequest = new AdRequest.Builder().build();

                    topBannerView.loadAd(adRequest);


                } else {

                    // No banner, only spacing on both layouts
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topAdLayout.getLayoutParams();
                    layoutParams.height = halfAdHeight;
                    topAdLayout.setLayoutParams(layoutParams);

                    ViewGroup.MarginLayoutParams layoutParamsBottom = (ViewGroup.MarginLayoutParams) bottomAdLayout.getLayoutParams();
                    layoutParamsBottom.height = halfAdHeight;
                    bottomAdLayout.setLayoutParams(layoutParamsBottom);

                }

            } else { // Signature mismatch or Android older than 5.0

                // No banner, only spacing on both layouts
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topAdLayout.getLayoutParams();
                layoutParams.height = halfAdHeight;
                topAdLayout.setLayoutParams(layoutParams);

                ViewGroup.MarginLayoutParams layoutParamsBottom = (ViewGroup.MarginLayoutParams) bottomAdLayout.getLayoutParams();
                layoutParamsBottom.height = halfAdHeight;
                bottomAdLayout.setLayoutParams(layoutParamsBottom);

            }

        } catch (Exception e) {
            // A missing settings key or a failed cast lands here, leaving the ad layouts at
            // whatever size the layout file gave them.
            e.printStackTrace();
        }

        // Runs on every onCreate, so an activity recreated by the system also asks MyApplication
        // to consider the start interstitial.
        MyApplication.maybeShowInterstitial("interstitial_start_app");
    }


    /**
     * Stores the control interface while bound; stopVpn checks it for null before calling into the
     * service.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            vpnService = VpnServiceControl.Stub.asInterface(iBinder);
        }

        public void onServiceDisconnected(ComponentName componentName) {
            vpnService = null;
        }
    };

    @Override
    protected void onStop() {
        // Listeners added in onResume are removed here, so status changes stop reaching this UI
        // while it is hidden; the next onResume registers them again.
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on every resume matches the removal in onStop; updateState then drives
        // connectionState and the button text.
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // Binding is asynchronous, so vpnService stays null until onServiceConnected runs; a
        // disconnect tapped before then still marks the profile disconnected but skips stopVPN.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        if (bottomBannerView != null) {
            bottomBannerView.resume();
        }
        if (topBannerView != null) {
            topBannerView.resume();
        }
        if (disconnectAdView != null) {
            disconnectAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the bindService call in onResume; each resume and pause pair binds and unbinds
        // exactly once.
        unbindService(serviceConnection);
        if (bottomBannerView != null) {
            bottomBannerView.pause();
        }
        if (topBannerView != null) {
            topBannerView.pause();
        }
        if (disconnectAdView != null) {
            disconnectAdView.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (bottomBannerView != null) {
            bottomBannerView.destroy();
        }
        if (topBannerView != null) {
            topBannerView.destroy();
        }
        if (disconnectAdView != null) {
            disconnectAdView.destroy();
        }
        // Cancelling the endless animator stops the per-frame updates that reference views and
        // settings of this activity.
        animator.cancel();
        super.onDestroy();
    }

    /**
     * startTime is in epoch milliseconds, and 0 means nothing has started. For
     * 3,725,000 ms since then the result is "01:02:05". Hours do not wrap, so 100 hours prints
     * three digits.
     */
    private String formatElapsed(long startTime) {
        if(startTime == 0){
            return "00:00:00";
        }
        else {
            // The current clock minus startTime gives the elapsed milliseconds; seconds and
            // minutes are taken modulo 60, while hours are left whole.
            long duration = System.currentTimeMillis() - startTime;
            long dseconds = (duration / 1000) % 60;
            long dminutes = (duration / (1000 * 60)) % 60;
            long dhours = duration / (1000 * 60 * 60);

            return (dhours < 10 ? "0" + dhours : "" + dhours) + ":"
                    + (dminutes < 10 ? "0" + dminutes : "" + dminutes) + ":"
                    + (dseconds < 10 ? "0" + dseconds : "" + dseconds);
        }
    }

    /**
     * The runnable runs synchronously on the calling thread. Here MyApplication.connectionActive
     * decides the direction: false connects and true disconnects. It is set before any status arrives,
     * and the status callback later sets it to match the reported state.
     */
    public void toggleConnection() {
        // The decision uses connectionActive, not connectionState. A tap while the service is
        // still connecting (connectionState 1, connectionActive true) takes the disconnect branch
        // and skips the dialog.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!MyApplication.connectionActive) {
                    // Set before connect() so that a second tap during launch takes the disconnect
                    // path; connect() clears it again if starting fails.
                    MyApplication.connectionActive = true;

                    // go through vpn process
                    connect();

                } else {
                    // cancel connection
                    try {
                        // show_disconnect_dialog = 1 asks for confirmation, except while
                        // connecting. A missing key throws JSONException, so nothing happens and
                        // connectionActive stays true.
                        if(MyApplication.settings.getInt("show_disconnect_dialog") == 1 && connectionState != 1){
                            showDisconnectDialog();
                        }
                        else{
                            MyApplication.maybeShowInterstitial("interstitial_disconnected");
                            // disconnect vpn
                            disconnect();
                            // Cleared here without waiting for the service; updateState will later
                            // set it again from the reported state.
                            MyApplication.connectionActive = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        r.run();
    }

    // Cancel the profile import when the activity finishes
    @Override
    public void finish() {
        super.finish();
        // cancel(true) requests interruption of the running import as well as cancellation.
        if (initTask != null && !initTask.isCancelled())
            initTask.cancel(true);
    }

    void connect() {
        // start the profile stored under the device model name
        try {
            ProfileManager vpnList = ProfileManager.getInstance(this);
            // This uses the same Build.MODEL key as the setup in onCreate. Any exception,
            // including a failed lookup, clears connectionActive.
            VpnProfile profile = vpnList.getProfileByName(Build.MODEL);
            // A missing profile leaves profile null, so startProfile throws on getUUID and the
            // catch below resets connectionActive.
            startProfile(profile);
        } catch (Exception e) {
            MyApplication.connectionActive = false;
        }
    }

    // The disconnect method
    public void disconnect() {
        // tell vpn service to stop vpn process
        stopVpn();
    }

    public void startProfile(VpnProfile profile) {
        Intent intent = new Intent(getApplicationContext(), LaunchVPN.class);
        // LaunchVPN receives only the profile UUID as a string extra and resolves and starts the
        // profile itself.
        intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    // helper to stop vpn
    public void stopVpn() {
        // markDisconnected runs even when the service is not bound. The service call runs only with a
        // live binding, and a RemoteException is ignored.
        ProfileManager.markDisconnected(this);

        if (vpnService != null) {
            try {
                vpnService.stopVPN(false);
            } catch (RemoteException e) {
            }
        }
    }


    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
        runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    // this is for the connection status
    @Override
    public void updateState(final String state, String logmessage, int localizedResId, ConnectionStatus level) {
        // VpnStatus may call from a background thread, so all view and field updates are posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // States arrive as name strings. A cancelled permission, NOPROCESS and EXITING all
                // map to disconnected (0) and reset the start time; CONNECTED maps to 2; every
                // other state counts as connecting (1).
                if (state.equals("USER_VPN_PERMISSION_CANCELLED")) {
                    connectButton.setBackgroundResource(R.drawable.red_bt);
                    MyApplication.connectionActive = false;
                    connectionState = 0;
                    statusText.setText("Tap To Connect");
                    MyApplication.connectionStartTime = 0;
                } else {
                    if (state.equals("CONNECTED")) {
                        connectButton.setBackgroundResource(R.drawable.green_bt);
                        MyApplication.connectionActive = true;
                        connectionState = 2;
                        statusText.setText("Tap To Disconnect");
                        // Runs on each CONNECTED update, not just the first, so repeated CONNECTED
                        // reports each ask for the interstitial.
                        MyApplication.maybeShowInterstitial("interstitial_connected");
                    } else if (state.equals("NOPROCESS") || state.equals("EXITING")) {
                        connectButton.setBackgroundResource(R.drawable.red_bt);
                        MyApplication.connectionActive = false;
                        connectionState = 0;
                        statusText.setText("Tap To Connect");
                        MyApplication.connectionStartTime = 0;
                    } else {
                        connectButton.setBackgroundResource(R.drawable.orange_bt);
                        // Intermediate states keep connectionActive true, so a tap while
                        // connecting goes to the disconnect branch of toggleConnection.
                        MyApplication.connectionActive = true;
                        connectionState = 1;
                        statusText.setText("Tap To Cancel");
                    }
                }

            }
        });
    }

    @Override
    public void setConnectedVPN(String uuid) {
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first; only a second press with the drawer closed
        // leaves the activity.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        else {
            super.onBackPressed();
        }
    }


    // Rating dialog
    public void showRatingDialog() {
        dialog = new AlertDialog.Builder(MainActivity.this).create();
        LayoutInflater inflater = getLayoutInflater();

        View dialogLayout = inflater.inflate(R.layout.comment_dialog, null);
        dialog.setView(dialogLayout);
        // The dialog is shown before the lookups below because its window content is inflated into
        // the view hierarchy only then.
        dialog.show();

        RatingBar mRatingBar = dialog.getWindow().findViewById(R.id.ratingBar);

        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            // Any rating change closes the dialog. Ratings of 4 or more open the app's store page
            // through an intent limited to the store package, and a failure to start it is only
            // logged.
            public void onRatingChanged(RatingBar ratingBar, float ratingValue, boolean fromUser) {
                dialog.dismiss();
                if (ratingValue >= 4.0f) {

                    Toast.makeText(getApplicationContext(), "Rate this app on google play please", Toast.LENGTH_LONG).show();

                    try {
                        String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        intent.setPackage("com.android.vending");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Thanks for your rating ...", Toast.LENGTH_LONG).show();
                }

                // Written after any rating, low or high, so the launch counter in onCreate stops
                // prompting for good.
                MyApplication.putEncodedInt("comment_state", -1);

            }
        });
    }

    // Disconnect dialog
    public void showDisconnectDialog() {
        dialog = new AlertDialog.Builder(MainActivity.this).create();
        LayoutInflater inflater = getLayoutInflater();

        View dialogLayout = inflater.inflate(R.layout.disconnect_dialog, null);
        dialog.setView(dialogLayout);
        dialog.setCancelable(true);
        // Shown before the buttons and ad layout are looked up, because they live in the dialog's
        // window content.
        dialog.show();

        TextView dialogMsg = dialog.getWindow().findViewById(R.id.dialog_message);
        dialogMsg.setText("Do you want to disconnect ?");

        Button button1 = dialog.getWindow().findViewById(R.id.button1);
        button1.setText("Disconnect");
        // The same disconnect steps run as in toggleConnection's direct branch: interstitial
        // check, stop, then clear connectionActive.
        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.maybeShowInterstitial("interstitial_disconnected");
                // disconnect vpn
                disconnect();
                MyApplication.connectionActive = false;
                dialog.dismiss();
            }
        });

        Button button2 = dialog.getWindow().findViewById(R.id.button2);
        button2.setText("Cancel");
        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        try {
            if (MyApplication.getSignatureHash().equals(MyApplication.settings.getString("sin")) && Build.VERSION.SDK_INT >= 21) {

                // AdSize.MEDIUM_RECTANGLE is 250 dp tall, so at density 2.0 the ad layout gets 500
                // px.
                int adHeight = AdSize.MEDIUM_RECTANGLE.getHeightInPixels(this);

                // The banner appears only when disconnect_banner is 1 and the same signature and
                // API 21 checks as the main banners pass; a missing key is only logged, leaving
                // the layout at its inflated size.
                if(MyApplication.settings.getInt("disconnect_banner") == 1){
                    // Show the banner inside the dialog.
                    RelativeLayout disconnectLayout = dialog.getWindow().findViewById(R.id.ad_layout);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) disconnectLayout.getLayoutParams();
                    layoutParams.height = adHeight;
                    disconnectLayout.setLayoutParams(layoutParams);

                    // A banner from an earlier dialog is destroyed before it is replaced.
                    if (disconnectAdView != null) {
                        disconnectAdView.destroy();
                    }
                    disconnectAdView = new AdView(this);
                    disconnectAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    disconnectAdView.setAdUnitId(MyApplication.settings.getString("disconnect_banner_unit_id"));
                    disconnectLayout.addView(disconnectAdView);

                    // Gen an Ad request
                    AdRequest adRequest = new AdRequest.Builder().build();

                    disconnectAdView.loadAd(adRequest);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
