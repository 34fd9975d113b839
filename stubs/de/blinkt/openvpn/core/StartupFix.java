/*
 * Replacement for the VPN engine's start-up fix (the engine is not served anywhere). The fix was
 * needed only on old Android versions; on the versions this app runs on there is nothing to do.
 */
package de.blinkt.openvpn.core;

public class StartupFix {
    public static void apply() {
    }
}
