/*
 * Stand-in for the VPN engine's service (the engine is not served anywhere, and this builds no real
 * tunnel). Started for a profile it reports "CONNECTING" at once and "CONNECTED" a moment later,
 * unless it is stopped first through the control binder, which reports "NOPROCESS".
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.shortcutProfileUUID";
    static final long CONNECT_DELAY_MS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable connected = new Runnable() {
        @Override
        public void run() {
            // The connection's start time, which MainActivity's timer counts from
            MyApplication.connectionStartTime = System.currentTimeMillis();
            VpnStatus.updateState("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        }
    };

    private final VpnServiceControl.Stub control = new VpnServiceControl.Stub() {
        @Override
        public void stopVPN(boolean replaceConnection) {
            handler.removeCallbacks(connected);
            VpnStatus.updateState("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (START_SERVICE.equals(intent.getAction())) {
            return control;
        }
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ProfileManager.getInstance(this).setConnected(this, intent.getStringExtra(EXTRA_PROFILE_UUID));
        VpnStatus.updateState("CONNECTING", "", 0, ConnectionStatus.LEVEL_CONNECTING);
        handler.removeCallbacks(connected);
        // CONNECTED always follows 1.5 s later here; the library's service reports it only once
        // its OpenVPN process has brought the tunnel up.
        handler.postDelayed(connected, CONNECT_DELAY_MS);
        return START_NOT_STICKY;
    }
}
