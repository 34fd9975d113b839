/*
 * Lets the user choose which launchable installed apps are marked for VPN use, and saves the
 * choice as a JSON object of package name to boolean under the encoded "disabled_packages" key in
 * MyApplication. onCreate restores that object, wires the back button and the select-all switch,
 * and then starts AppLoadTask. The task scans packages off the main thread; back on the main
 * thread it fills in defaults, saves, updates the summary and attaches AppListAdapter. updateTotal
 * recomputes the summary text and switch from the shared packages list and JSON object, so it runs
 * after each bulk change.
 */
package com.melretix.magicvpn;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import de.blinkt.openvpn.core.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsActivity extends AppCompatActivity {

    /**
     * Assigned by AppLoadTask in the background and null until that task has run.
     */
    ArrayList<PackageInfo> packages;

    RecyclerView recyclerView;
    AppListAdapter adapter;

    ImageButton backButton;

    TextView totalText;
    SwitchCompat totalSwitch;


    /**
     * Maps each package name to true when the app is counted as using the VPN and to false
     * otherwise. It starts empty, so a failed restore still leaves a usable object.
     */
    JSONObject disabledPackages = new JSONObject ();

    ProgressDialog progressDialog;

    /**
     * Counts the packages whose stored value is false and shows the rest as using the VPN. For
     * example, 10 apps with 3 false values give disabledCount 3, the text "USE VPN FOR : 7 Apps"
     * and an unchecked switch. The switch is checked only when no entry is false.
     */
    public void updateTotal () {
        int disabledCount = 0;
        for (int i = 0 ; i < packages.size() ; i++) {
            // A package missing from the object makes getBoolean throw. The catch leaves it
            // uncounted, so it shows as using the VPN.
            try {
                if (!disabledPackages.getBoolean(packages.get(i).packageName))
                    disabledCount++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (disabledCount == 0)
            totalSwitch.setChecked(true);
        else
            totalSwitch.setChecked(false);

        totalText.setText("USE VPN FOR : " + (packages.size() - disabledCount) + " Apps");
    }

    /**
     * Keeps packages that have a launch intent and a non-null activity icon not equal to the
     * package manager's default activity icon. This app's own package is excluded.
     */
    public static ArrayList<PackageInfo> getLaunchableApps (Context context) {

        PackageManager pm = context.getPackageManager ();
        List<PackageInfo> packages = pm.getInstalledPackages (PackageManager.GET_META_DATA);

        ArrayList<PackageInfo> applicationList = new ArrayList<PackageInfo>();
        Drawable defaultIcon = pm.getDefaultActivityIcon ();
        for (PackageInfo packageInfo: packages) {

            if (context.getPackageName ().equals (packageInfo.packageName))
                continue;
            Intent launchIntent = null;
            try {
                launchIntent = pm.getLaunchIntentForPackage (packageInfo.packageName);
                if (launchIntent == null)
                    continue;
                Drawable icon = pm.getActivityIcon (launchIntent);
                // Apps whose icon equals the default activity icon are left out of the list.
                if (null != icon && !defaultIcon.equals(icon))
                    applicationList.add (packageInfo);

            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be resolved during lookup is logged and skipped.
                Log.i ("MyTag", "Unknown package name " + packageInfo.packageName);
            }
        }

        return applicationList;
    }

    public class AppLoadTask extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute () {
            super.onPreExecute ();

            // The dialog is indeterminate and not cancelable, so the user waits until showApps
            // dismisses it.
            progressDialog = ProgressDialog.show (AppsActivity.this, null, "Retrieving app list ...", true, false);
        }

        @Override
        protected String doInBackground (Void... unused) {

            // Runs off the main thread and hands its result over through the outer field rather
            // than the return value.
            packages = getLaunchableApps (AppsActivity.this);

            return ("");
        }

        @Override
        protected void onPostExecute (String result) {
            showApps(result);
        }

        /**
         * Runs on the main thread after the scan. Defaults must be filled before updateTotal so
         * that every listed package has a stored value.
         */
        protected void showApps (String result) {
            super.onPostExecute (result);
            try {
                // Newly seen packages default to true. Stored choices, including false ones, are
                // kept, and entries for apps no longer listed stay in the object.
                for( int i = 0 ; i < packages.size() ; i++)
                    if (disabledPackages.isNull (packages.get (i).packageName))
                        disabledPackages.put (packages.get (i).packageName, true);
                // Saving here persists the new defaults even if the user changes nothing.
                MyApplication.putEncodedString ("disabled_packages", disabledPackages.toString ());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            updateTotal();

            recyclerView = findViewById(R.id.recycler_view);

            adapter = new AppListAdapter (packages, AppsActivity.this);
            LinearLayoutManager layoutManager=new LinearLayoutManager (AppsActivity.this);
            recyclerView.setLayoutManager (layoutManager);
            recyclerView.setAdapter (adapter);
            recyclerView.refreshDrawableState ();

            findViewById (R.id.total).setVisibility(View.VISIBLE);

            progressDialog.dismiss ();
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_apps);

        try {
            // Restores earlier choices. With nothing stored, the "{}" default yields an empty
            // object, and a parse failure keeps the empty field value.
            disabledPackages = new JSONObject (MyApplication.getEncodedString ("disabled_packages", "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e ("ddd", disabledPackages.toString ());


        backButton = findViewById (R.id.action_back);
        backButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                finish ();
            }
        });

        totalText = findViewById (R.id.txt_total);

        totalSwitch = findViewById (R.id.total_switch);
        totalSwitch.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Sets every listed app to the switch's new state, then saves and recounts before
                // calling adapter.notifyDataSetChanged().
                for (int i = 0 ; i < packages.size() ; i++)
                    try {
                        disabledPackages.put (packages.get(i).packageName, totalSwitch.isChecked());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                MyApplication.putEncodedString ("disabled_packages", disabledPackages.toString());
                updateTotal ();
                adapter.notifyDataSetChanged();
            }

        });



        // Started last, so the views that showApps and updateTotal use are already looked up.
        new AppLoadTask().execute();
    }
}
