/*
 * Binds installed packages to rows, each with an icon, a label and a switch. The switch state is
 * read from and written to the activity's disabledPackages JSON object, which the adapter shares
 * with the activity rather than copying. Each change updates that object, saves it encoded under
 * disabled_packages and asks the activity to recount through updateTotal.
 */
package com.melretix.magicvpn;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.blinkt.openvpn.core.MyApplication;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * A row per app: its icon, its label and a switch that says whether the VPN is used for it. A
 * change is stored in the activity's disabledPackages, saved, and counted again.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    /**
     * Holds a row's views so that each bind reaches them without searching the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        SwitchCompat toggle;

        ViewHolder(View row) {
            super(row);
            icon = row.findViewById(R.id.icon);
            label = row.findViewById(R.id.label);
            toggle = row.findViewById(R.id.toggle);
        }
    }

    /**
     * The caller passes in this list and the adapter only reads it, so rows change only after the
     * caller notifies the adapter.
     */
    private final ArrayList<PackageInfo> packages;
    private final AppsActivity activity;

    public AppListAdapter(ArrayList<PackageInfo> packages, AppsActivity activity) {
        this.packages = packages;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so that the listener below can capture it; each bind makes a new listener tied to
        // this row's package.
        final String packageName = packages.get(position).packageName;
        PackageManager pm = activity.getPackageManager();
        holder.icon.setImageDrawable(packages.get(position).applicationInfo.loadIcon(pm));
        holder.label.setText(packages.get(position).applicationInfo.loadLabel(pm));

        // A recycled row must not report the old app's switch as changed
        holder.toggle.setOnCheckedChangeListener(null);
        // A package with no entry in the object shows as checked, because the fallback passed to
        // optBoolean is true.
        holder.toggle.setChecked(activity.disabledPackages.optBoolean(packageName, true));
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // put is declared to throw JSONException, so it must be caught; the save and
                    // recount below run either way.
                    activity.disabledPackages.put(packageName, isChecked);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The whole object is written again after every toggle, not only the changed key.
                MyApplication.putEncodedString("disabled_packages", activity.disabledPackages.toString());
                // Runs after the put so that the recount sees the new value.
                activity.updateTotal();
            }
        });
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }
}
