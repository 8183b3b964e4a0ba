package com.obtato.mjxy;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.gd.sdk.GDSDK;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.obtato.utils.AppInterface;
import com.obtato.utils.ToolKits;
import com.obtato.utils.UnityBackGround;

/**
 * Unity host activity. It serves AppInterface calls from the game and passes SDK results back
 * through UnitySendMessage to the SDKCallback object.
 */
public class MainActivity extends UnityPlayerActivity implements AppInterface {
    private static final String TAG = "BLZ_MainActivity";

    /**
     * Set in onCreate and never cleared, so GetInstance returns null until the first onCreate has
     * run.
     */
    private static MainActivity instance;

    public static MainActivity GetInstance() {
        return instance;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG,"onCreate");
        instance = this;

        // mUnityPlayer is built by super.onCreate, so this call has to come after it.
        UnityBackGround.getInstance().onCreate(this,mUnityPlayer);
        GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);

        // Each SDK outcome goes to one method on the Unity side. Fail and cancel outcomes reuse
        // the success method, so Unity tells them apart only by the message.
        SdkWarpper.getInstance().Init(this, new SdkWarpper.CallBack() {
            @Override
            public void onInitSuccess(String message) {
                UnityPlayer.UnitySendMessage(UnityCBHandler, UnityInitCBMethod, "");
            }

            @Override
            public void onInitFail(String message) {
                // Failure sends a non-empty payload; success sends an empty one.
                UnityPlayer.UnitySendMessage(UnityCBHandler, UnityInitCBMethod, "message");
            }

            @Override
            public void onLoginSuccess(String message){
                UnityPlayer.UnitySendMessage(UnityCBHandler,UnityLoginCBMethod,message);
            }

            @Override
            public void onLoginFail(String message){
                UnityPlayer.UnitySendMessage(UnityCBHandler,UnityLoginCBMethod,message);
            }

            @Override
            public void onLoginCancel(String message){
                UnityPlayer.UnitySendMessage(UnityCBHandler,UnityLoginCBMethod,message);
            }
            @Override
            public void onSwithAccountSuccess(String message) {
                UnityPlayer.UnitySendMessage(UnityCBHandler,UnitySwitchAccountCBMethod,message);
            }

            // Unity gets no callback for this outcome.
            @Override
            public void onSwithAccountFail(String message) {

            }

            @Override
            public void onSwithAccountCancel(String message) {

            }
            @Override
            public void onLogoutSuccess(String message){
                // Unity always receives "{}" here, whatever the SDK message is.
                UnityPlayer.UnitySendMessage(UnityCBHandler,UnityLogoutCBMethod,"{}");
            }

            @Override
            public void onLogoutFail(String message){

            }

            @Override
            public void onExitSuccess(String message){
                // Unity is told before the activity finishes.
                UnityPlayer.UnitySendMessage(UnityCBHandler,UnityExitCBMethod,"");
                MainActivity.this.finish();
            }

            @Override
            public void onExitFail(String message){

            }

            @Override
            public void onPaySuccess(String message){
                UnityPlayer.UnitySendMessage(UnityCBHandler,UnityPayCBMethod,message);
            }

            @Override
            public void onPayFail(String message){
                UnityPlayer.UnitySendMessage(UnityCBHandler,UnityPayCBMethod,message);
            }

            @Override
            public void onPayCancel(String message){
                UnityPlayer.UnitySendMessage(UnityCBHandler,UnityPayCBMethod,message);
            }

            @Override
            public void onCheckServerSuccess(String message) {
                // These method names are written inline rather than kept as constants.
                UnityPlayer.UnitySendMessage(UnityCBHandler,"OnCheckServerCallBack",message);
            }

            @Override
            public void onCheckServerFaild(String message) {
                UnityPlayer.UnitySendMessage(UnityCBHandler, "OnCheckServerCallBack", message);
            }

            @Override
            public void closeUI(String message) {
                UnityPlayer.UnitySendMessage(UnityCBHandler, "OnCloseUICallBack", message);
            }

            @Override
            public void sdkCmd(String message) {
                UnityPlayer.UnitySendMessage(UnityCBHandler, "SDKCmdCb", message);
            }
        });
    }

    /**
     * UnitySendMessage matches these by string against the GameObject and method names in Unity,
     * so a rename on either side silently drops the messages.
     */
    private static final String UnityCBHandler = "SDKCallback";
    private static final String UnityInitCBMethod = "OnSDKInit";
    private static final String UnityExitCBMethod = "OnExit";
    private static final String UnityLoginCBMethod = "OnLogin";
    private static final String UnitySwitchAccountCBMethod = "OnSwitchAccount";
    private static final String UnityLogoutCBMethod = "OnLogout";
    private static final String UnityPayCBMethod = "OnPay";
    private static final String UnityQueryPermissionsCBMethod = "OnQueryPermissionsFinished";



    public void OnUnityMessage(String func,String message){
        // Only a func that equals "closeUICallBack" exactly is forwarded; every other name is
        // ignored.
        if ("closeUICallBack".equals(func)){
            SdkWarpper.getInstance().closeUICallBack(message);
        }
    }



    @Override
    public void QuestSDKCmd(String cmd){
        SdkWarpper.getInstance().questSDKCmd(cmd);
    }

    @Override
    public void HideSplash() {
        UnityBackGround.getInstance().onHideSplash();
    }


    @Override
    public String Login(String type) {
        Log.e(TAG,"开始登录");
        SdkWarpper.getInstance().Login(type);
        return "";
    }
    @Override
    public void Logout(){
        SdkWarpper.getInstance().Logout();
    }

    @Override
    public void TerminateGame() {
        String systemError = this.getString(R.string.msg_title_error);
        String message = this.getString(R.string.blz_terminate_game_message);
        String buttonOK = this.getString(R.string.msg_btn_ok);
        Log.e(TAG, message);
        // The dialog's button asks the SDK to exit. The activity then closes in onExitSuccess.
        ToolKits.ShowMessage(this, systemError, 0, message, buttonOK, (dialogInterface, i) -> SdkWarpper.getInstance().ExitGame());
    }

    @Override
    public void ExitGame(){
        Log.e(TAG,"ExitGame");
        SdkWarpper.getInstance().ExitGame();
    }

    @Override
    public double GetProductRealPrice(int productId, String partition, double defaultPrice) {

        return defaultPrice;
    }

    @Override
    public String QueryVersion(){
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public void Pay(String extendData1, String productName, String productCounts, String productPrice,
                    String orderId, String productOrderId, String payPrice,
                    String payRate, String money, String productType, String roleLevelId, String roleLevel, int roleId,int roleType,
                    double rate,String serverName) {
        SdkWarpper.getInstance().Pay(extendData1, productName, productCounts, productPrice,
                orderId, productOrderId, payPrice,
                payRate, money, productType, roleLevelId, roleLevel, roleId,roleType,
                rate,serverName);
    }
    @Override
    public void UploadGameData(int dataType,
                               String roleId, String partyName,String roleName,String serverName,
                               String serverCode,String zoneCode,String roleLevel,String extendData1,String extendData2,
                               long extendData3,
                               long extendData4){
        SdkWarpper.getInstance().UploadGameData(dataType,roleId,partyName,roleName,serverName,serverCode,zoneCode,roleLevel,extendData1,extendData2,extendData3,extendData4);
    }

    @Override
    public int QuerySDKInt() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public int QueryBatteryCapacity() {
        return ToolKits.QueryBatteryCapacity(this);
    }

    @Override
    public void QueryPermissions(String message) {
        String permissionString = "";
        // Always reports an empty permission string, whatever is asked for.
        UnityPlayer.UnitySendMessage(UnityCBHandler, UnityQueryPermissionsCBMethod, permissionString);
    }

    @Override
    public String QueryImei(){
        return "";
    }

    public String QueryTelephoneNo(){
        Log.e(TAG,"QueryTelephoneNo");
        return "123";
    }

    @Override
    public String GetEndPoint(){
        // For example, endpoint "X" and app_key "K" give "X/app/setting?app_id=K".
        String endpoint = this.getResources().getString(R.string.endpoint) + "/app/setting?app_id=" + this.getResources().getString(R.string.app_key);
        Log.e(TAG,"GetEndPoint: " + endpoint);
        return endpoint;
    }

    @Override
    public void checkServer(String serverCode) {
        SdkWarpper.getInstance().checkServer(serverCode);
    }

    public void CallUnityFunc(String value){
        // The suffix is appended with no space, so "hi" arrives at MessageHandler.Receive as
        // "hiAndroid Call Unity.".
        UnityPlayer.UnitySendMessage("MessageHandler","Receive",value + "Android Call Unity." );

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picture picker sees the result first, then the platform, then the SDK.
        PictureUtil.getInstance().onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
        SdkWarpper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    protected void onStart() {
        super.onStart();
        SdkWarpper.getInstance().onStart();
    }

    protected void onRestart() {
        super.onRestart();
        SdkWarpper.getInstance().onRestart();
    }

    public void onPause() {
        super.onPause();
        SdkWarpper.getInstance().onPause();
    }

    public void onResume() {
        super.onResume();
        SdkWarpper.getInstance().onResume();
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkWarpper.getInstance().onNewIntent(intent);
    }

    public void onStop() {
        super.onStop();
        SdkWarpper.getInstance().onStop();
    }

    public void onDestroy() {
        // The SDK is torn down before super.onDestroy, while the activity is still alive.
        SdkWarpper.getInstance().onDestroy();
        UnityBackGround.getInstance().onDestroy();
        super.onDestroy();
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK sees every key, but its handling does not change the value returned.
        SdkWarpper.getInstance().onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // GDSDK gets the back press first. If it consumes it, neither SdkWarpper nor the default
        // back handling runs.
        if (GDSDK.onBackPressed()) {
            return;
        }
        SdkWarpper.getInstance().onBackPressed();
        super.onBackPressed();
    }

    public void finish() {
        super.finish();
    }
}
