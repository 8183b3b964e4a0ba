package com.gd.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.listener.GamedreamerCheckServerControlByGameListener;
import com.gd.sdk.listener.GamedreamerLoginListener;
import com.gd.sdk.listener.GamedreamerMemberCenterListener;
import com.gd.sdk.listener.GamedreamerPayListener;
import com.gd.sdk.listener.GamedreamerShareListener;
import com.gd.sdk.listener.GamedreamerStartListener;
import com.gd.sdk.share.GDShareFacebookContent;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the GD publisher SDK (sign-in, billing, share and events; the service is not
 * rebuilt here). Each call is logged with its arguments under the tag "GDSDK". Login signs in a
 * guest whose id and token are made here; billing answers unpaid unless a test's own call to
 * setPaid says otherwise.
 */
public class GDSDK {

    public static final String TAG = "GDSDK";

    private static User user;
    private static boolean paid;

    private static void log(String call, Object... args) {
        Log.i(TAG, call + " " + Arrays.toString(args));
    }

    /** For tests only: what the next single pay answers. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void gamedreamerStart(Activity activity, GamedreamerStartListener listener) {
        log("gamedreamerStart", activity);
        listener.onSuccess();
    }

    public static void gamedreamerLogin(Activity activity, GamedreamerLoginListener listener) {
        log("gamedreamerLogin", activity);
        user = new User(UUID.randomUUID().toString().replace("-", "").substring(0, 12), UUID.randomUUID().toString());
        listener.onLogin(user, new Server());
    }

    public static void gamedreamerLogout(Activity activity) {
        log("gamedreamerLogout", activity);
        user = null;
    }

    /** In the member centre the user signs out. */
    public static void gamedreamerMemberCenter(Activity activity, GamedreamerMemberCenterListener listener) {
        log("gamedreamerMemberCenter", activity);
        user = null;
        listener.onLogout();
    }

    public static void gamedreamerCheckServer(Activity activity, Map<String, String> extraInfo, GamedreamerCheckServerControlByGameListener listener) {
        log("gamedreamerCheckServer", extraInfo);
        if (TextUtils.isEmpty(extraInfo.get("serverCode"))) {
            listener.onCheckServerFail("server code is empty");
        } else {
            listener.onCheckServerSuccess(new Server());
        }
    }

    public static void gamedreamerSaveRoleName(Activity activity, String roleId, String roleName, String roleLevel) {
        log("gamedreamerSaveRoleName", roleId, roleName, roleLevel);
    }

    public static void gamedreamerNewRoleName(Activity activity, String roleId, String roleName) {
        log("gamedreamerNewRoleName", roleId, roleName);
    }

    public static void gamedreamerStartGameForEventRecorded(Activity activity) {
        log("gamedreamerStartGameForEventRecorded");
    }

    public static void gamedreamerEvent(Activity activity, String eventName, Map<String, Object> eventValue) {
        log("gamedreamerEvent", eventName, eventValue);
    }

    public static void gamedreamerSinglePay(Activity activity, Map<String, String> products, GamedreamerPayListener listener) {
        log("gamedreamerSinglePay", products);
        listener.onPayResult(paid, paid ? "" : "not paid");
    }

    /** The share goes through: 1. */
    public static void gamedreamerFacebookShare(Activity activity, GDShareFacebookContent content, GamedreamerShareListener listener) {
        log("gamedreamerFacebookShare", content.getLinkUrl());
        listener.onShareResult(1);
    }

    public static void onStart(Activity activity) {
        log("onStart", activity);
    }

    public static void onPause(Activity activity) {
        log("onPause", activity);
    }

    public static void onResume(Activity activity) {
        log("onResume", activity);
    }

    public static void onStop(Activity activity) {
        log("onStop", activity);
    }

    public static void onDestroy(Activity activity) {
        log("onDestroy", activity);
    }

    /** Consumes nothing. */
    public static boolean onBackPressed() {
        log("onBackPressed");
        return false;
    }
}
