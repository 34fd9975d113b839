/*
 * Replacement for the VPN engine's service-control interface (the engine is not served anywhere).
 * The service runs in the app's own process, so the binder base hands back the local object.
 */
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface VpnServiceControl extends IInterface {
    /** Stops the VPN. */
    void stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements VpnServiceControl {
        private static final String DESCRIPTOR = "de.blinkt.openvpn.core.VpnServiceControl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The control interface behind a binder, or null for null. */
        public static VpnServiceControl asInterface(IBinder binder) {
            // A binder from another process gives null here; an AIDL-generated asInterface would
            // wrap it in a proxy.
            return binder == null ? null : (VpnServiceControl) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
