/*
 * Holds the splash screen until two independent asynchronous steps have both finished: the splash
 * stopping and the version-and-update check. Each step sets its flag and calls
 * LaunchCheckPermission, which goes on only when both flags are set, so whichever step finishes
 * last starts the permission check. The permission checker's callback, or a direct call when
 * nothing is missing, reaches LaunchMainActivity. That method starts MainActivity, or shows an
 * error dialog that closes the splash if the update step failed.
 */
package com.obtato.mjxy;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.obtato.utils.BaseSplashActivity;
import com.obtato.utils.ToolKits;
import com.obtato.utils.UpdateHelper;

public class SplashActivity extends BaseSplashActivity {
    private static final String TAG = "BLZ_SPLASHACTIVITY";
    private PermissionChecker mPermissionChecker;
    private boolean mSplashStoped;
    /**
     * Replaced in startVersionChecker by the code_version resource, which must parse as an int.
     */
    private String mDefaultVersion = "0";
    private boolean mUpdated;
    /**
     * Starts true and is cleared only when UpdateHelper reports the app as up to date.
     */
    private boolean mInitFailed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An existing MainActivity means the game is already running, so the splash closes without
        // starting the version check.
        if (MainActivity.GetInstance() != null) {
            finish();
            return;
        }
        startVersionChecker();
    }

    @Override
    public void onSplashStop() {
        mSplashStoped = true;
        LaunchCheckPermission();
    }

    void LaunchCheckPermission() {
        // Both steps must be done; the step that finishes first returns here without doing
        // anything.
        if (mSplashStoped && mUpdated) {
            Log.e(TAG, "LaunchCheckPermission");
            checkPermission();
        }
    }

    private void checkPermission() {
        // Created once and reused, so a repeated call keeps the same checker and callback.
        if (mPermissionChecker == null) {
            mPermissionChecker = new PermissionChecker(SplashActivity.this, () -> {
                LaunchMainActivity();
            });
        }

        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
        };

        // If any listed permission is missing, the request goes out and the checker's callback
        // later calls LaunchMainActivity.
        if (mPermissionChecker.lacksPermissions(permissions)) {
            Log.e(TAG, "applyPermissions");
            mPermissionChecker.applyPermissions(permissions);
        } else {
            LaunchMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Passes the system's answer on to the checker, which decides whether to launch.
        if (mPermissionChecker != null) {
            mPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    void LaunchMainActivity() {
        Log.e(TAG, "LaunchMainActivity");
        // The same gate as LaunchCheckPermission.
        if (mSplashStoped && mUpdated) {
            if (mInitFailed) {
                showWaringDialog();
            } else {
                startMainActivity();
            }
        }
    }

    private void showWaringDialog() {
        Log.e(TAG, "showWaringDialog");
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(getText(R.string.msg_title_error))
                .setMessage(getText(R.string.blz_init_failed_msg))
                .setPositiveButton(getText(R.string.msg_btn_ok), (DialogInterface dialog, int which) -> {
                    finish();
                }).show();
    }

    /**
     * Runs in two stages. ToolKits first loads configuration from the two hosts, then UpdateHelper
     * is given the update host and the built-in version code. Its upToDate result marks the update
     * step done and sets the failure flag.
     */
    private void startVersionChecker() {
        String gameKey = getString(R.string.app_key);
        String versionHost = getString(R.string.endpoint);
        String confHost = getString(R.string.endpoint2);
        mDefaultVersion = getResources().getString(R.string.code_version);
        ToolKits.getInstance().Init(gameKey, versionHost, confHost, (loaded) -> {
            if (loaded) {
                //get update host
                String updateHost = ToolKits.getInstance().getUpdateHost();
                int defaultCodeId = Integer.parseInt(mDefaultVersion);
                UpdateHelper.getInstance().Init(SplashActivity.this, updateHost, defaultCodeId, (upToDate) -> {
                    mUpdated = true;
                    mInitFailed = !upToDate;
                    LaunchCheckPermission();
                });
            } else {
                // The version lookup failed, so the update step is marked done but failed; once the
                // splash has stopped too, the launch attempt shows the warning.
                mUpdated = true;
                mInitFailed = true;
                LaunchCheckPermission();
            }
        });
    }

    private void startMainActivity() {
        Log.e(TAG, "StartMainActivity");
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // NO_ANIMATION together with overridePendingTransition(0, 0) removes the transition.
        // finish() takes the splash off the back stack so Back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    private interface authorityListener {
        void onAgree();
    }
}
