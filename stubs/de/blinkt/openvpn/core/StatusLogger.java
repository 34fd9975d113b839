/* Replacement for the VPN engine's status logger (the engine is not served anywhere): logs every state the hub reports. */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.util.Log;

public class StatusLogger implements VpnStatus.StateListener {
    /** Hooks the engine's status into the log. */
    public void init(Context context) {
        VpnStatus.addStateListener(this);
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level) {
        Log.i("OpenVPN", state + " " + logmessage);
    }

    @Override
    public void setConnectedVPN(String uuid) {
    }
}
