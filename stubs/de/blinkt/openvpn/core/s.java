/* Replacement for the VPN engine's status logger (the engine is not served anywhere): logs every state the hub reports. */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.util.Log;

public class s implements u.d {
    /** Hooks the engine's status into the log. */
    public void a(Context context) {
        u.a(this);
    }

    @Override
    public void a(String state, String logmessage, int localizedResId, ConnectionStatus level) {
        Log.i("OpenVPN", state + " " + logmessage);
    }

    @Override
    public void a(String uuid) {
    }
}
