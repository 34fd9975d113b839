/*
 * Replacement for the VPN engine's profile manager (the engine is not served anywhere): one list per
 * process, loaded from and saved to the app's SharedPreferences as JSON, plus the UUID of the
 * profile that is connected.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import de.blinkt.openvpn.a;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class q {
    private static q instance;
    private final List<a> profiles = new ArrayList<>();
    private String connectedUuid;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("VPNList", Context.MODE_PRIVATE);
    }

    /** The process's one profile manager, loaded from the preferences on first use. */
    public static synchronized q a(Context context) {
        if (instance == null) {
            instance = new q();
            SharedPreferences prefs = prefs(context);
            instance.connectedUuid = prefs.getString("connected", null);
            try {
                JSONArray list = new JSONArray(prefs.getString("profiles", "[]"));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    a profile = new a(o.getString("name"), UUID.fromString(o.getString("uuid")));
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
    public a a(String name) {
        for (a profile : profiles) {
            if (profile.name.equals(name)) {
                return profile;
            }
        }
        return null;
    }

    public void addProfile(a profile) {
        profiles.add(profile);
    }

    /** Removes the profile and saves the list. */
    public void e(Context context, a profile) {
        profiles.remove(profile);
        e(context);
    }

    /** Saves the list. */
    public void e(Context context) {
        JSONArray list = new JSONArray();
        try {
            for (a profile : profiles) {
                list.put(new JSONObject().put("name", profile.name).put("uuid", profile.b().toString())
                        .put("config", profile.config).put("username", profile.username).put("password", profile.password));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs(context).edit().putString("profiles", list.toString()).putString("connected", connectedUuid).commit();
    }

    /** Marks the profile with this UUID as the connected one; null marks none. */
    public void setConnected(Context context, String uuid) {
        connectedUuid = uuid;
        e(context);
    }

    /** Marks the connected profile disconnected. */
    public static void b(Context context) {
        a(context).setConnected(context, null);
    }
}
