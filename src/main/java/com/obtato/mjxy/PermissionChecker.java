package com.obtato.mjxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Requests runtime permissions for one activity and calls CallBack only once all of them are
 * granted. Below API 23, everything counts as granted.
 */
public class PermissionChecker {

    private static final String TAG                      = "PermissionChecker";
    private static final int    PERMISSION_REQUEST_CODE  = 0;

    private String[]      mPermissions;
    private PermissionsChecker mPermissionsChecker;
    private boolean            mIsRequireCheck;

    private Activity mActivity;
    private CallBack mCallBack;
    private static final String PACKAGE_URL_SCHEME = "package:";


    public interface CallBack{
        public void onAllPermissionsGranted();
    }

    public PermissionChecker(Activity activity, CallBack callBack){
        mActivity = activity;
        mCallBack = callBack;
    }

    /**
     * Takes a ';'-separated list, for example "a;b" becomes {"a","b"}. Null or empty input counts
     * as all granted.
     */
    public void QueryPermissions(String permissions){
        Log.e(TAG,"QueryPermissions: " + permissions);
        if(permissions == null || permissions.isEmpty()){
            Log.e(TAG,"QuerPermissions is null!");
            allPermissionsGranted();
            return;
        }
        applyPermissions(permissions.split(";"));
    }

    /**
     * Returns false for an empty list, and before M, where permissions are granted at install.
     */
    public boolean lacksPermissions(String... permissions){
        if(permissions == null || permissions.length == 0){
            return false;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return false;
        }
        if(mPermissionsChecker == null){
            mPermissionsChecker = new PermissionsChecker(mActivity);
        }
        return mPermissionsChecker.lacksPermissions(permissions);
    }

    public void applyPermissions(String... permissions){
        if(permissions == null || permissions.length == 0){
            allPermissionsGranted();
            return;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            allPermissionsGranted();
            return;
        }
        // Stored so that the result handler checks the same set.
        mPermissions = permissions;
        if(mPermissionsChecker == null){
            mPermissionsChecker = new PermissionsChecker(mActivity);
        }
        if(!mPermissionsChecker.lacksPermissions(mPermissions)){
            allPermissionsGranted();
        }else{
            Log.e(TAG,"ActivityCompat.requestPermissions");
            // The result arrives through onRequestPermissionsResult, which the host activity has
            // to forward here.
            ActivityCompat.requestPermissions(mActivity, mPermissions, PERMISSION_REQUEST_CODE);
            mIsRequireCheck = true;
        }
    }

    /**
     * On any denial, the request is repeated if a rationale applies. Otherwise app settings open,
     * and the callback is not invoked on that path.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        if(requestCode == PERMISSION_REQUEST_CODE){
            if(hasAllPermissionsGranted(grantResults)){
                Log.e(TAG,"allPermissionsGranted");
                allPermissionsGranted();
            }else{
                if(hasRequestPermissionsRationale(permissions)){
                    Log.e(TAG,"hasRequestPermissionsRationale");
                    // Re-requests the same array, so repeated denials that still have a rationale
                    // come back here.
                    applyPermissions(permissions);
                }else{
                    Log.e(TAG,"startAppSettings");
                    startAppSettings();
                }
            }
        }
    }

    // 含有全部的权限
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty results array returns true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private boolean hasRequestPermissionsRationale(String[] permissions){
        for(String permission : permissions){
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                return true;
            }
        }
        return false;
    }

    private void allPermissionsGranted() {
        mIsRequireCheck = false;
        if (mCallBack != null) {
            mCallBack.onAllPermissionsGranted();
        }
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // For example, package "p" gives "package:p", which opens this app's details page.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + mActivity.getPackageName()));
        mActivity.startActivity(intent);
    }

    public class PermissionsChecker {
        private final Context mContext;

        public PermissionsChecker(Context context) {
            // Keeps the application context rather than the activity passed in.
            mContext = context.getApplicationContext();
        }

        public boolean lacksPermissions(String... permissions) {
            for (String permission : permissions) {
                if (lacksPermission(permission)) {
                    return true;
                }
            }
            return false;
        }

        public boolean lacksPermission(String permission) {
            // Any state other than PERMISSION_DENIED counts as held.
            return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
        }
    }
}
