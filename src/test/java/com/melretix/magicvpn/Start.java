/*
 * Finds the launcher activity through a manifest query rather than by naming a class, and builds
 * it with the launch intent. It then alternates short real sleeps with fake time on the main
 * looper, so background work and frames both make progress. Only after that does it read the
 * connect button and status text and draw the window. Native graphics mode makes the draw produce
 * real pixels for the PNG.
 */
package com.melretix.magicvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start: runs the app in its host, Robolectric. Starts the manifest's launcher activity as
 * Android would, lets the main looper run, prints what the main screen shows and writes a PNG of it.
 * Run by the README's start command; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Frames come with the clock, as on a device, so the screen's endless animation can run
        ShadowChoreographer.setPaused(true);
        // Limiting the query to the app's own package makes resolveActivity return this app's
        // launcher activity and no other package's.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // The intent is made explicit with the resolved class, as a launcher would send it.
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // Class.forName loads the resolved name. asSubclass throws at once if that class is not an
        // Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        for (int i = 0; i < 30; i++) {
            // Each round sleeps 50 ms of real time so other threads can progress, then runs 100 ms
            // of the main looper's fake time. Thirty rounds give about 1.5 s of real time and 3 s
            // of fake time.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Button connect = activity.findViewById(R.id.buttonConnect);
        System.out.println("status text: " + ((TextView) activity.findViewById(R.id.text)).getText());
        System.out.println("connect button: " + connect.getText() + (connect.isEnabled() ? ", enabled" : ", disabled"));

        // The decor view covers the whole window, so the PNG shows the screen as it was laid out.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root when the build
        // tool runs the test.
        try (FileOutputStream out = new FileOutputStream("target/main_screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/main_screen.png");
    }
}
