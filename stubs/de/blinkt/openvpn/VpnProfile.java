/*
 * Replacement for the VPN engine's profile class (the engine is not served anywhere): a profile with
 * its name, UUID, OpenVPN config text and credentials. core.ProfileManager keeps and saves the list.
 */
package de.blinkt.openvpn;

import java.util.UUID;

public class VpnProfile {
    public String name;
    /**
     * Raw config text; the library's profile keeps parsed settings in separate fields.
     */
    public String config;
    public String username;
    public String password;
    private final UUID uuid;

    public VpnProfile(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public VpnProfile(String name) {
        this(name, UUID.randomUUID());
    }

    /** The profile's UUID. */
    public UUID getUUID() {
        return uuid;
    }
}
