/*
 * Tests MainActivity by calling the methods Unity calls and checking what comes back. resetApp
 * runs before each activity is built, so the logs start empty. unityReceived gives the messages
 * sent to one Unity method, in order, and sdkCalls gives the argument lists of one SDK method,
 * printed as lists. lastJson parses the newest message to a method, so each assertion sees the
 * reply to the call just made.
 */
package com.obtato.mjxy;

import static android.os.Looper.getMainLooper;
import static com.obtato.utils.TestSupport.sdkCalls;
import static com.obtato.utils.TestSupport.unityReceived;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.obtato.utils.TestSupport;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J2 to J9 and J11 to J17: MainActivity driven as the Unity game drives it, through what Unity
 * receives and what the SDK is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity game;

    @Before
    public void startGame() throws Exception {
        TestSupport.resetApp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
    }

    /**
     * Throws if the method got no message, because get(-1) is out of range.
     */
    private static JSONObject lastJson(String method) throws Exception {
        List<String> messages = unityReceived(method);
        return new JSONObject(messages.get(messages.size() - 1));
    }

    private static void clickAndIdle(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // One second of looper time lets the dialog's click handler and any posted finish run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void pay() {
        // Only item01 is checked downstream, as the proItemid that the SDK receives.
        game.Pay("order", "app", "name", "ext", "url", "coin", "e1", "e2", "role", "item01",
                "1", "S1", 1, 0, 0.99, "");
    }

    private void uploadGameData(int type, String level) {
        // The type picks the SDK action: 1 saves the role and records the game start, 2 names a
        // new role, and 3 and 4 report levels.
        game.UploadGameData(type, "r1", "party", "Hero", "S1", "1001", "z1", level, "", "", 0L, 0L);
    }

    @Test
    public void startShowsTheLoadingOverlayAndTellsUnityTheSdkStarted() {
        assertEquals(Collections.singletonList(""), unityReceived("OnSDKInit"));
        TextView loading = game.findViewById(R.id.textView);
        assertEquals(game.getString(R.string.blz_loading_game), loading.getText().toString());
    }

    @Test
    public void hideSplashRemovesTheOverlay300msLater() {
        game.HideSplash();
        // At 299 ms the overlay is still there; one more millisecond reaches the 300 ms delay and
        // removes it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(299));
        assertNotNull(game.findViewById(R.id.textView));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNull(game.findViewById(R.id.textView));
    }

    @Test
    public void loginSendsThePlayerAndItsToken() throws Exception {
        game.Login("");
        JSONObject login = lastJson("OnLogin");
        assertEquals(0, login.getInt("code"));
        assertEquals(1001, login.getInt("channel_id"));
        assertEquals("default", login.getString("agent"));
        assertEquals("251", login.getString("game_id"));
        String token = login.getString("player_token");
        // The token must be URL-safe Base64 without padding, so it decodes with URL_SAFE to a JSON
        // passport whose uid matches player_id.
        assertFalse(token.contains("=") || token.contains("+") || token.contains("/"));
        JSONObject passport = new JSONObject(new String(Base64.decode(token, Base64.URL_SAFE)));
        assertEquals("hk_gd", passport.getString("provider"));
        assertEquals(login.getString("player_id"), passport.getString("uid"));
        assertFalse(passport.getString("token").isEmpty());
    }

    @Test
    public void logoutSignsOutOfTheSdk() {
        game.Logout();
        assertEquals(1, sdkCalls("gamedreamerLogout").size());
        assertEquals(Collections.singletonList("{}"), unityReceived("OnLogout"));
    }

    @Test
    public void payAnswersUnpaidUntilTheSdkSaysPaid() throws Exception {
        pay();
        // -1 is the unpaid answer; the SDK call still goes out, with one map argument holding the
        // product id.
        assertEquals(-1, lastJson("OnPay").getInt("code"));
        assertEquals("[{proItemid=item01}]", sdkCalls("gamedreamerSinglePay").get(0));

        // Flips the SDK's paid flag for the rest of this test, so the second Pay answers 0.
        com.gd.sdk.GDSDK.setPaid(true);
        pay();
        assertEquals(0, lastJson("OnPay").getInt("code"));
    }

    @Test
    public void uploadGameDataSavesRolesAndRecordsLevels() {
        uploadGameData(1, "5");
        assertEquals(Collections.singletonList("[r1, Hero, 5]"), sdkCalls("gamedreamerSaveRoleName"));
        assertEquals(1, sdkCalls("gamedreamerStartGameForEventRecorded").size());
        uploadGameData(2, "5");
        assertEquals(Collections.singletonList("[r1, Hero]"), sdkCalls("gamedreamerNewRoleName"));

        // Of these levels only 1, 7, 20 and 22 yield events: 1 gives both af_level_achieved and
        // tutorial_begin, 22 gives tutorial_complete, and 15 gives none.
        for (String level : new String[]{"1", "7", "15", "20", "22"}) {
            uploadGameData(3, level);
        }
        // Type 4 at level 30 adds no event, since the expected list ends with level 22.
        uploadGameData(4, "30");
        assertEquals(Arrays.asList("[af_level_achieved, {af_key=1}]", "[tutorial_begin, {af_key=1}]",
                "[af_level_achieved, {af_key=7}]", "[af_level_achieved, {af_key=20}]",
                "[tutorial_complete, {af_key=22}]"), sdkCalls("gamedreamerEvent"));
    }

    @Test
    public void checkServerAfterLoginAnswersByTheServerCode() throws Exception {
        game.Login("");
        // Login comes first; a server code of 1001 answers 0 with an empty msg, while an empty
        // code answers -1 with a message.
        game.checkServer("1001");
        JSONObject ok = lastJson("OnCheckServerCallBack");
        assertEquals(0, ok.getInt("code"));
        assertEquals("", ok.getString("msg"));

        game.checkServer("");
        JSONObject failed = lastJson("OnCheckServerCallBack");
        assertEquals(-1, failed.getInt("code"));
        assertFalse(failed.getString("msg").isEmpty());
    }

    @Test
    public void signingOutInTheMemberCentreLogsOut() {
        // Opening the member centre is answered with OnLogout, matching a sign-out done inside it.
        game.QuestSDKCmd("{\"key\":\"user_center\"}");
        assertEquals(1, sdkCalls("gamedreamerMemberCenter").size());
        assertEquals(Collections.singletonList("{}"), unityReceived("OnLogout"));
    }

    @Test
    public void gameShareOnFacebookReportsTheResultAndLineDoesNothing() throws Exception {
        game.QuestSDKCmd("{\"key\":\"game_share\",\"args\":[\"Facebook\"]}");
        JSONObject shared = lastJson("SDKCmdCb");
        assertEquals("sdk_event", shared.getString("function"));
        assertEquals("game_share", shared.getString("name"));
        assertEquals("Facebook", shared.getString("platform"));
        assertEquals("1", shared.getString("result"));
        assertEquals("0", shared.getString("code"));
        assertTrue(sdkCalls("gamedreamerEvent").get(0).startsWith("[share, "));

        // Any platform other than Facebook is ignored: there is no second SDKCmdCb and no second
        // share call.
        game.QuestSDKCmd("{\"key\":\"game_share\",\"args\":[\"line\"]}");
        assertEquals(1, unityReceived("SDKCmdCb").size());
        assertEquals(1, sdkCalls("gamedreamerFacebookShare").size());
    }

    @Test
    public void fanPageOpensTheFanPage() {
        game.QuestSDKCmd("{\"key\":\"Fan_Page\"}");
        // The fan page opens as a plain VIEW intent to a web address.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://www.facebook.com/"));
    }

    @Test
    public void backKeyAsksTheGameWhichMayOpenTheExitDialog() {
        // Down then up makes a full back press; the game is only asked, through OnCloseUICallBack,
        // and the activity keeps running.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Collections.singletonList(""), unityReceived("OnCloseUICallBack"));
        assertFalse(game.isFinishing());

        // With result true no dialog appears; with false the exit dialog does, and Cancel keeps
        // the game running while OK finishes it.
        game.OnUnityMessage("closeUICallBack", "{\"result\":true}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        game.OnUnityMessage("closeUICallBack", "{\"result\":false}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.msg_exit), shadowOf(dialog).getMessage().toString());
        clickAndIdle(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());

        game.OnUnityMessage("closeUICallBack", "{\"result\":false}");
        clickAndIdle(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void exitGameLogsOutAndEnds() {
        game.ExitGame();
        assertEquals(1, sdkCalls("gamedreamerLogout").size());
        assertTrue(game.isFinishing());
    }

    @Test
    public void terminateGameShowsAnErrorWhoseOkEnds() {
        game.TerminateGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.blz_terminate_game_message), shadowOf(dialog).getMessage().toString());
        assertNotNull("a window token, as a device needs", dialog.getWindow().getAttributes().token);
        assertFalse(game.isFinishing());
        clickAndIdle(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void queriesAnswerTheGame() {
        // QueryBatteryCapacity reads the sticky battery broadcast, so this one fixes its answer at
        // 57.
        game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        assertEquals(57, game.QueryBatteryCapacity());
        assertEquals("1.0.27", game.QueryVersion());
        assertEquals(Build.VERSION.SDK_INT, game.QuerySDKInt());
        assertEquals("", game.QueryImei());
        assertEquals("123", game.QueryTelephoneNo());
        assertEquals(6.0, game.GetProductRealPrice(1, "p", 6.0), 0);
        // GetEndPoint joins the endpoint resource with the settings path and passes the app_key
        // resource as app_id.
        assertEquals(game.getString(R.string.endpoint) + "/app/setting?app_id=" + game.getString(R.string.app_key), game.GetEndPoint());

        game.QueryPermissions("android.permission.CAMERA");
        assertEquals(Collections.singletonList(""), unityReceived("OnQueryPermissionsFinished"));
        game.CallUnityFunc("hi");
        // CallUnityFunc appends its fixed suffix to the text and sends the result to
        // MessageHandler.Receive.
        assertEquals(Collections.singletonList("hiAndroid Call Unity."), unityReceived("MessageHandler", "Receive"));
    }

    @Test
    public void lifecycleAndBackPressReachTheSdk() {
        // setup already ran start and resume, so pausing through to destroy completes one of each
        // forwarded lifecycle call.
        controller.pause().stop().destroy();
        for (String call : new String[]{"onStart", "onResume", "onPause", "onStop", "onDestroy"}) {
            assertEquals(call, 1, sdkCalls(call).size());
        }
        game.onBackPressed();
        assertEquals(1, sdkCalls("onBackPressed").size());
    }

    @Test
    public void aNewIntentReachesTheSdk() throws Exception {
        // Reset again so that only this activity's messages are counted, since startGame already
        // built one.
        TestSupport.resetApp();
        // After a launch with OutData set to true, a following new intent must log the player out.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("OutData", true)).setup()
                .newIntent(new Intent());
        assertEquals(Collections.singletonList("{}"), unityReceived("OnLogout"));
    }

    @Test
    public void fcmReceiverReceivesARemoteMessage() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("remoteMessage", new RemoteMessage());
        // The receiver must be registered for the push action; sending the message then only has
        // to run through the looper without throwing.
        assertTrue(shadowOf(game.getApplication()).hasReceiverForIntent(push));
        game.sendBroadcast(push);
        shadowOf(getMainLooper()).idle();
    }
}
