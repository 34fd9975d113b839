/*
 * Checks an OpenVPN config for a remote line, then on a background thread adds it as a profile
 * named after Build.MODEL with the given credentials and saves the profile list. The result string
 * goes from doInBackground to onPostExecute. onPostExecute runs on the UI thread and calls either
 * onSuccess or onError with the message.
 */
package com.melretix.magicvpn;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;

import java.util.regex.Pattern;

/**
 * Imports the OpenVPN config from the settings as the profile named after the device model, off the
 * UI thread, and reports back on it.
 */
public class ProfileImportTask extends AsyncTask<Void, Void, String> {

    public interface ProfileImportCallback {
        void onSuccess();

        void onError(String message);
    }

    // A config names its server on a "remote host [port]" line
    private static final Pattern REMOTE_LINE = Pattern.compile("^\\s*remote\\s+\\S+", Pattern.MULTILINE);

    private final Context context;
    private final String config, username, password;
    private final ProfileImportCallback callback;

    public ProfileImportTask(Context context, String config, String username, String password, ProfileImportCallback callback) {
        // Only the application context is kept, so the task holds no reference to the activity
        // that started it.
        this.context = context.getApplicationContext();
        this.config = config;
        this.username = username;
        this.password = password;
        this.callback = callback;
    }

    /** Returns null on success, else the error message. */
    @Override
    protected String doInBackground(Void... unused) {
        // find, not matches, so a single such line anywhere is enough; a config without one is
        // never saved.
        if (!REMOTE_LINE.matcher(config).find()) {
            return "the profile names no remote server";
        }
        VpnProfile profile = new VpnProfile(Build.MODEL);
        profile.config = config;
        profile.username = username;
        profile.password = password;
        ProfileManager vpnList = ProfileManager.getInstance(context);
        vpnList.addProfile(profile);
        // The list is saved right after the add, in the same background call.
        vpnList.saveProfileList(context);
        return null;
    }

    @Override
    protected void onPostExecute(String error) {
        // null means success, because doInBackground returns null only after saving.
        if (error == null)
            callback.onSuccess();
        else
            callback.onError(error);
    }
}
