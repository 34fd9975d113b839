/*
 * Holds an IPv4 address with a prefix length. It can be built from a dotted netmask or from a
 * length, prints as address/length, and can clear the host bits of the address.
 */
package de.blinkt.openvpn.core;

import java.util.Locale;

class CIDRIP {
    String address;
    int prefixLength;

    public CIDRIP(String address, String netmask) {
        this.address = address;
        // Adding 2^32 puts a 1 above the 32 mask bits, so the loop below stops even for an
        // all-zero mask.
        long mask = getInt(netmask) + (1l << 32);

        // count the trailing zero bits of the netmask to get the prefix length
        int trailingZeroes = 0;
        while ((mask & 0x1L) == 0) {
            trailingZeroes++;
            mask = mask >> 1;
        }

        if (mask != ((0x1ffffffffl) >> trailingZeroes))
            prefixLength = 32;
        else
            prefixLength = 32 - trailingZeroes;

    }

    public CIDRIP(String address, int prefixlen) {
        prefixLength = prefixlen;
        this.address = address;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "%s/%d", address, prefixLength);
    }

    static long getInt(String address) {
        String[] parts = address.split("\\.");
        long ip = 0;
        long val = Long.parseLong(parts[0]);
        ip += val << 24;
        val = Integer.parseInt(parts[1]);
        ip += val << 16;
        val = Integer.parseInt(parts[2]);
        ip += val << 8;
        ip += Integer.parseInt(parts[3]);
        return ip;
    }

    public boolean normalise() {
        long ip = getInt(address);
        long ip2 = ip & (0xffffffffl << (32 - prefixLength));
        if (ip != ip2) {
            // Writes the masked value back in dotted form, one byte per octet.
            address = String.format(Locale.US, "%d.%d.%d.%d", (ip2 & 0xff000000l) >> 24, (ip2 & 0xff0000) >> 16, (ip2 & 0xff00) >> 8, ip2 & 0xff);
            return true;
        } else {
            return false;
        }
    }

    public long getInt() {
        return getInt(address);
    }
}
