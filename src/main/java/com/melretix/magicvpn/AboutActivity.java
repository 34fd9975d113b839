/*
 * Fills the about screen with the app name and the installed version name read from the package
 * manager, and closes the screen when the back button is tapped.
 */
package com.melretix.magicvpn;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the app's name and version, with a back button.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView aboutText = findViewById(R.id.about_text);
        // If the lookup throws, the text keeps whatever the layout gave it, and only a stack trace
        // is printed.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            aboutText.setText(getString(R.string.app_name) + "\nVersion " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish ends only this activity, which returns the user to the screen below it.
                finish();
            }
        });
    }
}
