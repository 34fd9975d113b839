/* Replacement for the VPN engine's connection levels (the engine is not served anywhere): the levels the replacement reports. */
package de.blinkt.openvpn.core;

/**
 * Three levels only; the library's enum also has LEVEL_NONETWORK and LEVEL_AUTH_FAILED.
 */
public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING,
    LEVEL_NOTCONNECTED
}
