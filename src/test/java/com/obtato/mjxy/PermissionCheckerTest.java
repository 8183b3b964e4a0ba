/*
 * Exercises PermissionChecker against a plain activity. QueryPermissions takes a
 * semicolon-separated list and asks only when something is missing. onRequestPermissionsResult
 * then calls back, asks again when a rationale should be shown, or opens the app's settings page.
 * granted counts the callbacks, so each test reads how often the checker reported success.
 */
package com.obtato.mjxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * J21: PermissionChecker asks for what is missing and calls back once all are granted.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

    private static final String[] ASKED = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * The second permission is denied, in ASKED order, so the rationale flag on RECORD_AUDIO
     * decides what comes next.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};

    private Activity activity;
    private int granted;
    private PermissionChecker checker;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        checker = new PermissionChecker(activity, () -> granted++);
    }

    private ShadowActivity.PermissionsRequest nextRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Clears the started activities that the permission request queues, so a later
        // getNextStartedActivity sees only what the checker opened.
        shadowOf(activity).clearNextStartedActivities();
        return request;
    }

    @Test
    public void callsBackOnceAllAreGranted() {
        checker.QueryPermissions(ASKED[0] + ";" + ASKED[1]);
        ShadowActivity.PermissionsRequest request = nextRequest();
        assertArrayEquals(ASKED, request.requestedPermissions);
        assertEquals(0, granted);

        // Granted in the shadow application too, so the second query finds nothing missing, calls
        // back at once and starts no request.
        shadowOf(activity.getApplication()).grantPermissions(ASKED);
        checker.onRequestPermissionsResult(request.requestCode, ASKED,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, granted);

        checker.QueryPermissions(ASKED[0] + ";" + ASKED[1]);
        assertEquals(2, granted);
        // An all-granted query starts no settings page and no request intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aDenialWithARationaleAsksAgain() {
        checker.QueryPermissions(ASKED[0] + ";" + ASKED[1]);
        ShadowActivity.PermissionsRequest request = nextRequest();
        // With the rationale flag on for the denied permission, the checker must request the full
        // list again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(ASKED[1], true);
        checker.onRequestPermissionsResult(request.requestCode, ASKED, DENIED);
        assertArrayEquals(ASKED, nextRequest().requestedPermissions);
        assertEquals(0, granted);
    }

    @Test
    public void aDenialWithoutARationaleOpensTheAppSettings() {
        checker.QueryPermissions(ASKED[0] + ";" + ASKED[1]);
        ShadowActivity.PermissionsRequest request = nextRequest();
        checker.onRequestPermissionsResult(request.requestCode, ASKED, DENIED);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Without a rationale, the checker opens this package's details page and still does not
        // call back.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals(0, granted);
    }
}
