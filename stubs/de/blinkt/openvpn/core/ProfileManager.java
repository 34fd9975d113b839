/*
 * Replacement for the VPN engine's profile manager (the engine is not served anywhere): one list per
 * process, loaded from and saved to the app's SharedPreferences as JSON, plus the UUID of the
 * profile that is connected.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import de.blinkt.openvpn.VpnProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileManager {
    private static ProfileManager instance;
    private final List<VpnProfile> profiles = new ArrayList<>();
    private String connectedUuid;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("VPNList", Context.MODE_PRIVATE);
    }

    /** The process's one profile manager, loaded from the preferences on first use. */
    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            SharedPreferences prefs = prefs(context);
            instance.connectedUuid = prefs.getString("connected", null);
            try {
                JSONArray list = new JSONArray(prefs.getString("profiles", "[]"));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    VpnProfile profile = new VpnProfile(o.getString("name"), UUID.fromString(o.getString("uuid")));
                    profile.config = o.optString("config");
                    profile.username = o.optString("username");
                    profile.password = o.optString("password");
                    instance.profiles.add(profile);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /** The profile with this name, or null. */
    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles) {
            if (profile.name.equals(name)) {
                return profile;
            }
        }
        return null;
    }

    public void addProfile(VpnProfile profile) {
        profiles.add(profile);
    }

    /** Removes the profile and saves the list. */
    public void removeProfile(Context context, VpnProfile profile) {
        profiles.remove(profile);
        saveProfileList(context);
    }

    /** Saves the list. */
    public void saveProfileList(Context context) {
        JSONArray list = new JSONArray();
        try {
            for (VpnProfile profile : profiles) {
                list.put(new JSONObject().put("name", profile.name).put("uuid", profile.getUUID().toString())
                        .put("config", profile.config).put("username", profile.username).put("password", profile.password));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All profiles go into one JSON string here; the library writes each profile to its own
        // file and keeps only their UUIDs in these preferences.
        prefs(context).edit().putString("profiles", list.toString()).putString("connected", connectedUuid).commit();
    }

    /** Marks the profile with this UUID as the connected one; null marks none. */
    public void setConnected(Context context, String uuid) {
        connectedUuid = uuid;
        saveProfileList(context);
    }

    /** Marks the connected profile disconnected. */
    public static void markDisconnected(Context context) {
        getInstance(context).setConnected(context, null);
    }
}
