/*
 * Replacement for the VPN engine's profile class (the engine is not served anywhere): a profile with
 * its name, UUID, OpenVPN config text and credentials. core.q keeps and saves the list.
 */
package de.blinkt.openvpn;

import java.util.UUID;

public class a {
    public String name;
    public String config;
    public String username;
    public String password;
    private final UUID uuid;

    public a(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public a(String name) {
        this(name, UUID.randomUUID());
    }

    /** The profile's UUID. */
    public UUID b() {
        return uuid;
    }
}
