/*
 * Checks the per-app switches of AppsActivity against a fake package manager. Two launchable
 * packages are installed, and the screen must list them. Each row switch, the master switch and
 * the total text must stay in step. The choice is saved as encoded JSON under disabled_packages,
 * and a reopened screen must show it again.
 */
package com.melretix.magicvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import de.blinkt.openvpn.core.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class AppsActivityTest extends AppTest {

    /**
     * Installs a package with a main activity, a launcher intent filter and an icon. Without the
     * filter, a query for launcher activities would not return the package.
     */
    private static void installLaunchable(String packageName) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        pm.addActivityIcon(main, new ColorDrawable(0xFF1565C0));
    }

    private static AppsActivity open() {
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class).setup().get();
        // Idles twice so that work posted during the first pass, such as the loaded list's layout,
        // also runs before the test looks.
        idle(100);
        idle(100);
        return activity;
    }

    private static SwitchCompat rowSwitch(AppsActivity activity, int row) {
        // Row numbers are child positions in the RecyclerView. These match list positions while
        // every row is on screen, as both rows are here.
        return activity.recyclerView.getChildAt(row).findViewById(R.id.toggle);
    }

    @Test
    public void switchesChooseTheAppsAndAreSaved() throws Exception {
        installLaunchable("com.example.mail");
        installLaunchable("com.example.maps");
        AppsActivity activity = open();
        TextView total = activity.findViewById(R.id.txt_total);
        assertEquals(2, activity.recyclerView.getChildCount());
        assertEquals("USE VPN FOR : 2 Apps", total.getText().toString());
        assertTrue(activity.totalSwitch.isChecked());

        // Turning off the second row drops the count to 1 and unchecks the master switch, because
        // not every app is chosen any more.
        rowSwitch(activity, 1).performClick();
        assertEquals("USE VPN FOR : 1 Apps", total.getText().toString());
        assertFalse(activity.totalSwitch.isChecked());
        // The package name is taken from the activity's own list, because the screen decides the
        // order of the rows. The saved map must hold false for that package.
        String disabled = activity.packages.get(1).packageName;
        assertFalse(new JSONObject(MyApplication.getEncodedString("disabled_packages", "{}")).getBoolean(disabled));

        // The master switch first turns every row on and then every row off. Idling lets the
        // adapter rebind, so the row switch shows the new state.
        activity.totalSwitch.performClick();
        assertEquals("USE VPN FOR : 2 Apps", total.getText().toString());
        idle(100);
        assertTrue(rowSwitch(activity, 1).isChecked());
        activity.totalSwitch.performClick();
        assertEquals("USE VPN FOR : 0 Apps", total.getText().toString());
        idle(100);
        // Only the first app is turned back on before the screen is left. The reopened screen must
        // therefore show exactly one app chosen.
        rowSwitch(activity, 0).performClick();
        activity.findViewById(R.id.action_back).performClick();
        assertTrue(activity.isFinishing());

        // A new activity reads the saved choice back, which shows that the choice outlives the
        // screen.
        AppsActivity again = open();
        assertEquals("USE VPN FOR : 1 Apps", ((TextView) again.findViewById(R.id.txt_total)).getText().toString());
        assertTrue(rowSwitch(again, 0).isChecked());
        assertFalse(rowSwitch(again, 1).isChecked());
    }
}
