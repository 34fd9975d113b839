/*
 * Gives the app's tests a shared base. It undoes static state left by earlier tests, drives the
 * fake clock, signs the app and runs a local server that collects usage hits. newProcess runs
 * before every test in a subclass and puts the singletons, listeners and MyApplication's fields
 * back as a first start would find them. signApp and hitServer write into the package manager and
 * into MyApplication.reportUrl, which the app reads later, so tests call them before the code they
 * exercise.
 */
package com.melretix.magicvpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.MyApplication;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests. Robolectric starts a new application for each test, but the app's static
 * state lives on in the shared class loader: it is reset here as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void newProcess() {
        // The singleton field is set to null so that the next use of ProfileManager starts without
        // an instance.
        ReflectionHelpers.setStaticField(ProfileManager.class, "instance", null);
        ((List<?>) ReflectionHelpers.getStaticField(VpnStatus.class, "stateListeners")).clear();
        // Listeners registered by earlier tests' screens are dropped first, so this update reaches
        // no stale activity. The status is set back to not connected, the state a process starts
        // in.
        VpnStatus.updateState("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        MyApplication.settings = new JSONObject();
        MyApplication.connectionActive = false;
        MyApplication.connectionStartTime = 0;
        // Both URLs start empty. Tests that expect hits set dataUrl and reportUrl themselves.
        MyApplication.dataUrl = "";
        MyApplication.reportUrl = "";
        // Frames come with the clock, as on a device, so the main screen's endless animation can run
        ShadowChoreographer.setPaused(true);
        // Background work of AsyncTasks runs at once; their results still come through the looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle(long millis) {
        // Advances the main looper's fake clock by the given span and runs every task that comes
        // due within it, in order, including frames and delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Signs the app with a test certificate and returns its hash, as MyApplication prints it. */
    static String signApp() {
        // The hash returned below is upper-case hex, so tests can put it straight into settings
        // such as sin.
        Signature signature = new Signature("30820122300d06092a");
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // The signature is written into Robolectric's internal package info, so the app sees it
        // when it queries its own package.
        info.signatures = new Signature[] {signature};
        return MyApplication.sha1Hex(signature.toByteArray()).toUpperCase();
    }

    /** A usage-hit server on this machine, named by MyApplication.reportUrl: it decodes each hit into the queue. */
    static HttpServer hitServer(BlockingQueue<JSONObject> hits) throws IOException {
        // Port 0 lets the system pick a free port. That port is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Each request body is an encoded string that MyApplication.decodeValue turns back
                // into JSON. A body that does not decode to JSON fails the exchange, and no hit
                // reaches the queue.
                hits.add(new JSONObject(MyApplication.decodeValue(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
            } catch (JSONException e) {
                throw new IOException(e);
            }
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The context is the root, so any path reaches this handler. The /hit path only has to
        // match what the app sends to.
        MyApplication.reportUrl = "http://localhost:" + server.getAddress().getPort() + "/hit";
        return server;
    }
}
