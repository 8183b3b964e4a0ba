/*
 * Starts the app from its manifest launcher intent and follows it through the splash images, the
 * update and settings requests to a local server process, the permission prompt and the hand-off
 * to MainActivity. Each test starts the server with a chosen app key, code version and ports, then
 * advances time with idleUntil while recordSplash logs every image change into shown. The helpers
 * run in order, launch then grantPermissions then startsTheGame, and each one reads what the
 * previous one left on the splash activity.
 */
package com.obtato.mjxy;

import static android.os.Looper.getMainLooper;
import static com.obtato.utils.TestSupport.appKey;
import static com.obtato.utils.TestSupport.idleUntil;
import static com.obtato.utils.TestSupport.port;
import static com.obtato.utils.TestSupport.startServer;
import static com.obtato.utils.TestSupport.unityReceived;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtato.utils.TestSupport;
import com.obtato.utils.ToolKits;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * J1. launchesTheGame is the start that the README gives: the manifest's launcher activity runs
 * in Robolectric against the game server stand-in, printing what it sees at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Parsed from the code_version string resource: a server given this value reports the build as
     * current, and one given this value plus one reports a newer version.
     */
    private final int codeVersion = Integer.parseInt(app.getString(R.string.code_version));
    /**
     * Resource ids of the splash images in the order seen, with consecutive repeats dropped.
     */
    private final List<Integer> shown = new ArrayList<>();
    /**
     * Left null by tests that start no server, and passed to TestSupport.stop as it is.
     */
    private Process server;
    private Activity splash;

    @Before
    public void reset() throws Exception {
        TestSupport.resetApp();
    }

    @After
    public void stopServer() throws Exception {
        TestSupport.stop(server);
    }

    private static void step(String what) {
        System.out.println("[launch] " + what);
    }

    /** Creates the manifest's launcher activity and makes it visible; the splash starts. */
    private void launch() throws Exception {
        // Frames come only as the test moves the clock, so the splash lasts as long as it would.
        ShadowChoreographer.setPaused(true);
        // Found through the package manager rather than by class name, so the test follows
        // whatever the manifest declares.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        step("launcher activity: " + launcher.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).create();
        splash = controller.get();
        // Recorded straight after create, before any frame runs, so the first image is captured.
        recordSplash();
        controller.start().postCreate(null).resume().visible();
    }

    /** Launches with the network held back until the splash is over. */
    private void launchWithTheNetworkAfterTheSplash() throws Exception {
        // AsyncTasks queue on this executor until runAll is called, so network work started during
        // the splash waits until the layout hides.
        PausedExecutorService network = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(network);
        launch();
        View layout = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // recordSplash always returns false, so this idles until the layout turns invisible.
        idleUntil(() -> recordSplash() || layout.getVisibility() == View.INVISIBLE);
        // The permission prompt must wait for the held network replies, not just for the end of
        // the splash.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // Sends what the splash asked for, then looks for its permission request.
        idleUntil(() -> network.runAll() >= 0 && shadowOf(splash).getLastRequestedPermission() != null);
    }

    /** Notes each splash image as it comes; always false, to go on idling. */
    private boolean recordSplash() {
        // Walks from the content view to its first child layout, then to that layout's first
        // child, which must be the ImageView or the cast fails.
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        int res = shadowOf(image.getDrawable()).getCreatedFromResId();
        // Compared with the last entry only, so an image seen on many idle passes is logged once,
        // yet an image shown again later is logged again.
        if (shown.isEmpty() || shown.get(shown.size() - 1) != res) {
            shown.add(res);
            step("splash shows " + app.getResources().getResourceEntryName(res));
        }
        return false;
    }

    /** Runs the splash until it asks for permissions, then grants them as a user would. */
    private void grantPermissions() throws Exception {
        idleUntil(() -> recordSplash() || shadowOf(splash).getLastRequestedPermission() != null);
        assertEquals(Arrays.asList(R.drawable.splash_img_0, R.drawable.splash_img_1), shown);
        step("settings read: update_host " + ToolKits.getInstance().getUpdateHost()
                + ", upload_host " + ToolKits.getInstance().uploadFileHost);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Drained so that getNextStartedActivity in startsTheGame finds the MainActivity intent,
        // not this one.
        shadowOf(splash).getNextStartedActivity(); // the permission request's own intent
        step("permissions asked and granted: " + Arrays.toString(request.requestedPermissions));
        shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    private void startsTheGame() {
        Intent next = shadowOf(splash).getNextStartedActivity();
        step("splash started " + next.getComponent().getClassName() + ", splash finishing: " + splash.isFinishing());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // setup carries the started intent through create, start and resume, after which Unity
        // must have received exactly one empty OnSDKInit.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        step("Unity received OnSDKInit \"" + String.join(",", unityReceived("OnSDKInit")) + "\"");
        assertEquals(Arrays.asList(""), unityReceived("OnSDKInit"));
    }

    @Test
    public void launchesTheGame() throws Exception {
        server = startServer(appKey(), codeVersion, false, port(R.string.endpoint), port(R.string.endpoint2));
        launch();
        grantPermissions();
        startsTheGame();
    }

    @Test
    public void readsTheSettingsFromEndpoint2WhenEndpointDoesNotAnswer() throws Exception {
        // Only endpoint2 answers, so the first endpoint fails and getUpdateHost must then report
        // endpoint2.
        server = startServer(appKey(), codeVersion, false, port(R.string.endpoint2));
        launch();
        grantPermissions();
        assertEquals(app.getString(R.string.endpoint2), ToolKits.getInstance().getUpdateHost());
        startsTheGame();
    }

    @Test
    public void aWrongAppKeyShowsInitFailedWhoseOkClosesTheSplash() throws Exception {
        // The prefix makes the server's key differ from the app's, so init fails after permissions
        // are granted.
        server = startServer("another" + appKey(), codeVersion, false, port(R.string.endpoint), port(R.string.endpoint2));
        launch();
        grantPermissions();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.blz_init_failed_msg), shadowOf(dialog).getMessage().toString());
        // No game starts while the failure dialog is up.
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anUpdateCheckThatEndsAfterTheSplashStillAsksForPermissions() throws Exception {
        server = startServer(appKey(), codeVersion, false, port(R.string.endpoint), port(R.string.endpoint2));
        launchWithTheNetworkAfterTheSplash();
        grantPermissions();
        startsTheGame();
    }

    @Test
    public void settingsThatFailAfterTheSplashShowInitFailed() throws Exception {
        // No server is started, so the held requests all fail once they run.
        launchWithTheNetworkAfterTheSplash();
        grantPermissions();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.blz_init_failed_msg), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void comingBackToTheSplashShowsEachImageOnceMore() throws Exception {
        server = startServer(appKey(), codeVersion, false, port(R.string.endpoint), port(R.string.endpoint2));
        launch();
        // Stops at the first prompt without granting it.
        idleUntil(() -> recordSplash() || shadowOf(splash).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        // Coming back from another activity with a result must replay both images and ask for
        // permissions again.
        Intent other = new Intent(Intent.ACTION_VIEW);
        splash.startActivityForResult(other, 1);
        shadowOf(splash).receiveResult(other, Activity.RESULT_OK, null);
        // Compared by identity: a new PermissionsRequest object means the splash asked again.
        idleUntil(() -> recordSplash() || shadowOf(splash).getLastRequestedPermission() != first);
        assertEquals(Arrays.asList(R.drawable.splash_img_0, R.drawable.splash_img_1,
                R.drawable.splash_img_0, R.drawable.splash_img_1), shown);
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndNoGame() throws Exception {
        // One above the build's version forces the update dialog.
        server = startServer(appKey(), codeVersion + 1, false, port(R.string.endpoint), port(R.string.endpoint2));
        launch();
        idleUntil(() -> recordSplash() || ShadowAlertDialog.getLatestAlertDialog() != null);
        // Five more seconds show that the dialog holds the launch: no prompt and no game follow.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.blz_update_msg), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent download = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The server's download address is expected to be the first endpoint with /download
        // appended.
        assertEquals(app.getString(R.string.endpoint) + "/download", download.getDataString());
        assertTrue(splash.isFinishing());
    }
}
