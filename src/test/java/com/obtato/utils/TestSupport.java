/*
 * Shared test helpers: startServer runs GameServer.java as its own JVM and blocks until it is
 * listening, stop ends it, and idleUntil pumps the main looper in step with real time so network
 * callbacks arrive. loadSettings uses idleUntil to run ToolKits.Init through to its callback.
 * unityReceived and sdkCalls read back what the Unity and GD SDK classes logged. resetApp clears
 * static singletons that Robolectric keeps across tests.
 */
package com.obtato.utils;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import com.gd.sdk.GDSDK;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * What the tests share: the game server stand-in, the main looper, what Unity and the SDK heard,
 * and the app's singletons cleared between tests (they outlive a test in Robolectric).
 */
public final class TestSupport {

    /** The app's app_key. */
    public static String appKey() {
        return RuntimeEnvironment.getApplication().getString(R.string.app_key);
    }

    /** The port of the app's endpoint (R.string.endpoint or endpoint2). */
    public static int port(int endpointRes) {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(endpointRes)).getPort();
    }

    /** Starts stubs/server/GameServer.java and waits until it listens on every port. */
    public static Process startServer(String appKey, int newestVersion, boolean showMessage, int... ports) throws Exception {
        // Runs the .java file directly with the test's own JDK. The arguments go in this order:
        // key, newest version, showMessage, then one per port.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "stubs/server/GameServer.java", appKey, String.valueOf(newestVersion), String.valueOf(showMessage)));
        for (int port : ports) {
            command.add(String.valueOf(port));
        }
        Process server = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Counts one listening line per port, so ports {8080, 8081} need two lines; with no ports
        // the method returns at once.
        for (int listening = 0; listening < ports.length; ) {
            String line = out.readLine();
            // The output ends before every port listens only when the process has exited.
            if (line == null) {
                throw new IllegalStateException("the game server stand-in did not start");
            }
            if (line.startsWith("game server stand-in on")) {
                listening++;
            }
        }
        return server;
    }

    public static void stop(Process server) throws InterruptedException {
        // Null is allowed for a server that a test has already stopped.
        if (server != null) {
            server.destroy();
            // Waiting for the exit makes sure the process is gone before the next test starts one
            // on the same port.
            server.waitFor();
        }
    }

    /**
     * Runs the main looper, its clock moving on about as fast as real time (so that the network
     * answers as fast as it would on a device), until done holds; fails after 20 s.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass moves the looper clock 10 ms and also sleeps 10 ms, so looper time keeps
            // pace with the real time the network threads take; a 500 ms delayed post falls due
            // after about 50 passes.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Loads the settings from the app's endpoints, as the splash does; true when they loaded. */
    public static boolean loadSettings() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda write the answer; null means Init has not answered
        // yet.
        Boolean[] loaded = new Boolean[1];
        ToolKits.getInstance().Init(appKey(), app.getString(R.string.endpoint), app.getString(R.string.endpoint2),
                (success) -> loaded[0] = success);
        idleUntil(() -> loaded[0] != null);
        return loaded[0];
    }

    /** The messages that Unity's SDKCallback object received for method, in order. */
    public static List<String> unityReceived(String method) {
        return unityReceived("SDKCallback", method);
    }

    /** The messages that a Unity object received for method, in order. */
    public static List<String> unityReceived(String gameObject, String method) {
        List<String> messages = new ArrayList<>();
        // The trailing space keeps method Login from matching LoginResult; what follows the prefix
        // is the message.
        String prefix = gameObject + " " + method + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    /** The SDK calls of that name that the GD SDK stand-in logged, with their arguments. */
    public static List<String> sdkCalls(String call) {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GDSDK.TAG)) {
            // What remains is the Arrays.toString text of the arguments, such as [a, b].
            if (item.msg.startsWith(call + " ")) {
                calls.add(item.msg.substring(call.length() + 1));
            }
        }
        return calls;
    }

    /** Clears the singletons that keep one test's activity or settings. */
    public static void resetApp() throws Exception {
        // Static fields of these classes are set to null by reflection; a renamed class or field
        // throws here.
        for (String[] field : new String[][]{{"com.obtato.mjxy.MainActivity", "instance"},
                {"com.obtato.utils.UnityBackGround", "mInstance"}, {"com.obtato.utils.ToolKits", "mInstance"}}) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // Puts the GD SDK's billing answer back to unpaid.
        GDSDK.setPaid(false);
    }
}
