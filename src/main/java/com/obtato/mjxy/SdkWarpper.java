/*
 * Connects the game's main activity to the GDSDK platform for start-up, login, server checks,
 * payments, role events, sharing and lifecycle hooks, and reports each outcome back through a
 * CallBack, as a JSON string or an empty string. One lazily created instance holds the activity
 * and the CallBack, and Init must run before any other call, because every other method uses both.
 * Login stores the returned user, which checkServer later reads. UploadGameData with type 3 stores
 * the role level, which a successful Facebook share then sends. The back key and closeUICallBack
 * together drive the exit confirmation.
 */
package com.obtato.mjxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import com.gd.sdk.GDSDK;
import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.listener.GamedreamerCheckServerControlByGameListener;
import com.gd.sdk.listener.GamedreamerStartListener;
import com.gd.sdk.share.GDShareFacebookContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkWarpper {

    private static final String TAG = "BlzSdkWarpper";
    private static SdkWarpper mInstance;
    /**
     * Sent as "agent" in the login token built by Login.
     */
    private static String AgentId = "default";
    /**
     * Sent as "game_id" in the login token.
     */
    private static String GameId = "251";
    /**
     * Stays null until Init runs; every SDK call and the exit dialog use it.
     */
    private Activity mActivity = null;
    /**
     * Overwritten on each login callback, even when the user is null; checkServer calls getUserId
     * on it, so it must be set by a login first.
     */
    private User currentUser;
    private CallBack mCallBack;

    /**
     * The level string from the most recent type-3 UploadGameData call.
     */
    private String mRoleLevel;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    static public SdkWarpper getInstance() {
        if (mInstance == null) {
            synchronized (SdkWarpper.class) {
                if (mInstance == null) {
                    mInstance = new SdkWarpper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Stores the activity and callback before starting the SDK, so the listener and later calls
     * find them. PictureUtil gets the same callback for its picture results.
     */
    public void Init(MainActivity activity, CallBack callBack) {
        mActivity = activity;
        mCallBack = callBack;

        //图片处理对回调管理
        PictureUtil.getInstance().init(activity, mCallBack);

        //1、GM SDK初始化指令
        GDSDK.gamedreamerStart(activity, new GamedreamerStartListener() {
            @Override
            public void onSuccess() {
                mCallBack.onInitSuccess("");
                Log.e(TAG, "初始化成功");
            }

            @Override
            public void onExit() {
                mCallBack.onInitFail("");
                ExitGame();
            }
        });
    }

    /**
     * Builds the login token in two layers. An inner JSON {provider, uid, token} becomes the
     * Base64 "player_token". It sits inside an outer JSON that also carries code 0, player_id,
     * channel 1001, agent and game_id. If building the JSON throws, the token stays "{}" and
     * onLoginSuccess still receives it. A null user is stored but reported to nobody.
     */
    public void Login(String data) {
        GDSDK.gamedreamerLogin(mActivity, (user, server) -> {
            currentUser = user;
            if (user != null) {
                String token = "{}";
                try {
                    JSONObject temp = new JSONObject();
                    temp.put("provider", "hk_gd");
                    temp.put("uid", user.getUserId());
                    temp.put("token", user.getToken());
                    // URL_SAFE uses '-' and '_' in place of '+' and '/', NO_PADDING drops the
                    // trailing '=', and NO_WRAP keeps the result on one line for use as a JSON
                    // value.
                    String passport = Base64.encodeToString(temp.toString().getBytes(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

                    JSONObject tokenObj = new JSONObject();
                    tokenObj.put("code", 0);
                    tokenObj.put("player_id", user.getUserId());
                    tokenObj.put("channel_id", 1001);
                    tokenObj.put("player_token", passport);
                    tokenObj.put("agent", AgentId);
                    tokenObj.put("game_id", GameId);
                    token = tokenObj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mCallBack.onLogoutFail("");
                }
                Log.e(TAG, "登陆成功\n\rUser:  " + user.toString());
                mCallBack.onLoginSuccess(token);
            }
        });
    }

    /**
     * Reports logout success as soon as the SDK call returns, without an SDK result.
     */
    public void Logout() {
        Log.e(TAG, "登出");
        GDSDK.gamedreamerLogout(mActivity);
        mCallBack.onLogoutSuccess("");
    }

    /**
     * Expects JSON such as {"key":"game_share","args":["Facebook"]}. If parsing fails before the
     * key is read, key stays "" and the default case ignores the command. If only "args" is
     * missing, the key is kept and param1 stays "".
     */
    public void questSDKCmd(String data) {
        String key = "";
        String param1 = "";
        try {
            JSONObject dataObj = new JSONObject(data);
            key = dataObj.getString("key");
            JSONArray array = dataObj.getJSONArray("args");
            param1 = array.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //账号中心点击登出
        switch (key) {
            case "user_center":
                // The listener fires when the player logs out inside the account center, and this
                // code mirrors it with a full Logout.
                GDSDK.gamedreamerMemberCenter(mActivity, () -> {
                    Logout();
                });
                break;
            case "take_photo":
                PictureUtil.getInstance().openPhoto(true);
                break;
            case "photo_album":
                PictureUtil.getInstance().openPhoto(false);
                break;
            case "game_share":
                onShareResponse(param1);
                break;
            case "Fan_Page":
                openFanPage();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the user id and server code to the SDK, and reports {"code":0,"msg":""} on success or
     * {"code":-1,"msg":errorMsg} on failure.
     */
    public void checkServer(String serverCode) {
        Log.e(TAG, "开始检查服务器");
        HashMap<String, String> extraInfo = new HashMap<>();
        extraInfo.put("userId", currentUser.getUserId());
        extraInfo.put("serverCode", serverCode);
        GDSDK.gamedreamerCheckServer(mActivity, extraInfo, new GamedreamerCheckServerControlByGameListener() {
            @Override
            public void onCheckServerSuccess(Server server) {
                try {
                    JSONObject temp = new JSONObject();
                    temp.put("code", 0);
                    temp.put("msg", "");
                    Log.e(TAG, "检查服务器成功");
                    mCallBack.onCheckServerSuccess(temp.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCheckServerFail(String errorMsg) {
                try {
                    JSONObject temp = new JSONObject();
                    temp.put("code", -1);
                    temp.put("msg", errorMsg);
                    Log.e(TAG, "开始检查服务器失败");
                    mCallBack.onCheckServerFaild(temp.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs out of the SDK first, then finishes the activity.
     */
    public void ExitGame() {
        GDSDK.gamedreamerLogout(mActivity);
        mActivity.finish();
    }

    /**
     * Of the many arguments, dataType picks the branch: 1 uses roleId, roleName and roleLevel, 2
     * uses roleId and roleName, and 3 uses only roleLevel. Other types do nothing.
     */
    public void UploadGameData(final int dataType, String roleId, String partyName, String roleName, String serverName, String serverCode, String zoneCode, String roleLevel, String extendData1, String extendData2, long extendData3, long extendData4) {
        // 1 保存角色  2 新建角色  3 升级
        switch (dataType) {
            case 1:
                //保存角色信息
                GDSDK.gamedreamerSaveRoleName(mActivity, roleId, roleName, roleLevel);
                //事件记录（开始游戏事件）
                GDSDK.gamedreamerStartGameForEventRecorded(mActivity);
                break;
            case 2:
                //新增角色信息
                GDSDK.gamedreamerNewRoleName(mActivity, roleId, roleName);
                break;
            case 3:
                //普通升级事件
                mRoleLevel = roleLevel;
                // A non-numeric level throws NumberFormatException here, after mRoleLevel has
                // already been updated.
                int level = Integer.parseInt(roleLevel);
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("af_key", roleLevel);
                // Levels up to 10 each report af_level_achieved; after that only multiples of 10
                // do. Level 7 and level 30 report, level 15 does not.
                if (level <= 10) {
                    GDSDK.gamedreamerEvent(mActivity, "af_level_achieved", eventValue);
                } else if (level % 10 == 0) {
                    GDSDK.gamedreamerEvent(mActivity, "af_level_achieved", eventValue);
                }
                //新手教程记录（第一关和最后一个新手教程）
                if (level == 1) {
                    GDSDK.gamedreamerEvent(mActivity, "tutorial_begin", eventValue);
                } else if (level == 22) {
                    GDSDK.gamedreamerEvent(mActivity, "tutorial_complete", eventValue);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only productType reaches the SDK, as "proItemid". The callback's boolean picks the code 0 or
     * code -1 payload, and the order-id fields are sent empty.
     */
    public void Pay(String extendData1, String productName, String productCounts, String productPrice, String orderId, String productOrderId, String payPrice, String payRate, String money, String productType, String roleLevelId, String roleLevel, int roleId, int roleType, double rate, String serverName) {
        HashMap<String, String> products = new HashMap<>();
        products.put("proItemid", productType);
        GDSDK.gamedreamerSinglePay(mActivity, products, (flag, errMsg) -> {
            if (flag) {
                //充值成功
                try {
                    JSONObject temp = new JSONObject();
                    temp.put("code", 0);
                    temp.put("sdkOrderID", "");
                    temp.put("cpOrderID", "");
                    temp.put("extrasParams", "");
                    temp.put("msg", "");
                    mCallBack.onPaySuccess(temp.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //充值失败
                try {
                    JSONObject temp = new JSONObject();
                    temp.put("code", -1);
                    temp.put("cpOrderID", "");
                    temp.put("msg", "");
                    mCallBack.onPayFail(temp.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the game to close its own UI first; the game answers through closeUICallBack.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mCallBack.closeUI("");
        }
    }

    /**
     * Reads "OutData" from the activity's current intent extras and logs out when it is true.
     * Missing extras throw, and the exception is caught and printed.
     */
    public void onNewIntent(Intent intent) {
        try {
            Bundle extras = mActivity.getIntent().getExtras();
            boolean out = extras.getBoolean("OutData");
            if (out) {
                Logout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * This and the next four methods pass the stored activity to the matching GDSDK lifecycle
     * hook.
     */
    public void onStart() {
        GDSDK.onStart(mActivity);
    }

    public void onPause() {
        GDSDK.onPause(mActivity);
    }

    public void onResume() {
        GDSDK.onResume(mActivity);
    }

    public void onStop() {
        GDSDK.onStop(mActivity);
    }

    public void onDestroy() {
        GDSDK.onDestroy(mActivity);
    }

    protected void onRestart() {
    }

    public void onBackPressed() {
    }


    /**
     * Expects {"result":bool}. False means the game did not handle the back key, so the exit flow
     * runs; true does nothing, and bad JSON is only logged.
     */
    public void closeUICallBack(String params) {
        try {
            JSONObject data = new JSONObject(params);
            boolean flag = data.getBoolean("result");
            if (!flag) {
                Exit();
            }
        } catch (Exception e) {
            Log.e(TAG, "遇到异常" + e.getMessage());
        }
    }

    /**
     * Returning false makes Exit take the dialog branch.
     */
    public boolean isShowExitDialog() {
        return false;
    }

    /**
     * When isShowExitDialog is true, the game exits at once; otherwise OK in the dialog runs
     * ExitGame and Cancel just dismisses it.
     */
    private void Exit() {
        if (SdkWarpper.getInstance().isShowExitDialog()) {
            ExitGame();
        } else {
            new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.msg_exit_title)
                    .setMessage(R.string.msg_exit)
                    .setPositiveButton(R.string.msg_btn_ok, (dialogInterface, i) -> {
                        ExitGame();
                    }).setNegativeButton(R.string.msg_btn_cancel, null).show();
        }
    }

    /**
     * Only "Facebook" starts a share; "line" and unknown names do nothing.
     */
    private void onShareResponse(String data) {
        switch (data) {
            case "line":
                break;
            case "Facebook":
                //调用Facebook分享
                GDShareFacebookContent shareFacebookContent = new GDShareFacebookContent();
                shareFacebookContent.setLinkUrl("https://game.example/");
                GDSDK.gamedreamerFacebookShare(mActivity, shareFacebookContent, (result) -> {
                    // Maps the SDK result to the string sent on: 1 to "1", 2 (cancelled) to "-1",
                    // and -1 (error) to "-2". Any other value sends nothing.
                    switch (result) {
                        // 1.分享成功；2.分享取消；-1.分享错误
                        case 1:
                            shareResult(data, "1");
                            Map<String, Object> eventValue = new HashMap<>();
                            // mRoleLevel comes from the last type-3 UploadGameData call and is
                            // null if none ran.
                            eventValue.put("af_key", mRoleLevel);
                            GDSDK.gamedreamerEvent(mActivity, "share", eventValue);
                            break;
                        case 2:
                            shareResult(data, "-1");
                            break;
                        case -1:
                            shareResult(data, "-2");
                            break;
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Turns a share result into an sdk_event message for the game, with code "0" for result "1"
     * and "-1" otherwise. For example, a cancelled Facebook share sends platform "Facebook",
     * result "-1", code "-1".
     */
    private void shareResult(String name, String result) {
        String code = result == "1" ? "0" : "-1";

        try {
            JSONObject json = new JSONObject();
            json.put("function", "sdk_event");
            json.put("code", code);
            json.put("name", "game_share");
            json.put("platform", name);
            json.put("result", result);
            String data = json.toString();
            Log.e(TAG, "分享结果为: " + data);
            mCallBack.sdkCmd(data);
        } catch (JSONException e) {
            Log.e(TAG, "出现异常: " + e.getLocalizedMessage());
        }

    }

    //点击粉丝页
    private void openFanPage() {
        // Opens the page with ACTION_VIEW, so a browser or matching app handles it; startActivity
        // throws ActivityNotFoundException if none is installed.
        Uri uri = Uri.parse("https://www.facebook.com/ExampleStudio.game");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mActivity.startActivity(intent);
    }

    /**
     * Implemented by the game side; every method receives a string that this class fills with JSON
     * or leaves empty.
     */
    public interface CallBack {
        //登陆回调
        void onLoginSuccess(String data);

        void onLoginFail(String data);

        void onLoginCancel(String data);

        //注销回调
        void onLogoutSuccess(String data);

        void onLogoutFail(String data);

        //充值回调
        void onPaySuccess(String data);

        void onPayCancel(String data);

        void onPayFail(String data);

        //切换账号回调
        void onSwithAccountSuccess(String data);

        void onSwithAccountCancel(String data);

        void onSwithAccountFail(String data);

        //退出界面回调
        void onExitSuccess(String data);

        void onExitFail(String data);

        //初始化回调
        void onInitSuccess(String data);

        void onInitFail(String data);

        void sdkCmd(String data);

        void closeUI(String data);

        void onCheckServerSuccess(String data);

        void onCheckServerFaild(String data);
    }
}
