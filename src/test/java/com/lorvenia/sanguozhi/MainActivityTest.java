/*
 * Robolectric tests of the Unity-facing methods of MainActivity. Each test calls an activity
 * method or one of its callbacks, then checks what reached Unity by reading the "Unity" log, which
 * UnityPlayer.UnitySendMessage writes to, along with toasts and the logs of other tags. Before
 * each test the SDK init flag is reset and the account is signed out. After each test the uid and
 * app key properties are cleared, because they decide whether login succeeds. sent() runs the main
 * looper first, so messages queued there are counted.
 */
package com.lorvenia.sanguozhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.weibo.game.sdk.WeiboGameSDKAPI;
import com.weibo.game.sdk.dynamic.utils.ResUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // Clearing the shared init flag lets this test's activity initialise the plugin again; the
        // first test relies on this to see exactly one init.
        WeiboGameSDKAPI.init.set(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The signed-in user is kept in a static field that outlives a test, so each test starts
        // signed out.
        WeiboGameSDKAPI.logout(activity);
    }

    @After
    public void signOut() {
        // Without sinagame.uid, a later login answers cancelled, code 3, unless that test sets its
        // own uid.
        System.clearProperty("sinagame.uid");
        System.clearProperty("sinagame.appkey");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The payloads that Unity's method was sent, after the main looper has run. */
    private List<String> sent(String method) {
        idle();
        // A log line such as "UnitySendMessage UnityMessageReceiver OnSdkPayDone false" yields
        // "false". An empty message yields "".
        String prefix = "UnitySendMessage UnityMessageReceiver " + method + " ";
        List<String> payloads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                payloads.add(item.msg.substring(prefix.length()));
            }
        }
        return payloads;
    }

    /**
     * Counts matching log entries, not occurrences within one entry.
     */
    private int count(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }

    private boolean logged(String tag, String text) {
        return count(tag, text) > 0;
    }

    @Test
    public void startLoadsThePluginOnceShowsThePlayerAndReports() {
        // Setup has already copied the plugin to its data path; building a second activity must
        // not log init again.
        assertTrue(new File(ResUtil.getDataPath(activity)).exists());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, count("SinaGameSDK", "init"));

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // Two activities have started in this test, and two " OnStart" payloads are expected,
        // leading space included.
        assertEquals(List.of(" OnStart", " OnStart"), sent("ReceiveMsg"));
        assertTrue(logged("JPush", "onResume " + MainActivity.class.getName()));
        // Pausing the first activity must reach the push service's onPause with the activity's
        // class name.
        controller.pause();
        assertTrue(logged("JPush", "onPause " + MainActivity.class.getName()));
    }

    @Test
    public void initSdkTellsUnity() {
        activity.InitSdk();
        assertEquals(List.of("init finish"), sent("OnSdkInitDone"));
    }

    @Test
    public void loginSendsTheSignedInUser() throws Exception {
        System.setProperty("sinagame.uid", "u42");
        System.setProperty("sinagame.appkey", "k1");
        // The emulated device has no ANDROID_ID of its own, so one is set for the deviceid field
        // to check.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "d9");
        activity.SdkLogin("");
        JSONObject user = new JSONObject(sent("OnSdkLoginDone").get(0));
        assertEquals("u42", user.getString("suid"));
        assertEquals("k1", user.getString("appkey"));
        assertEquals("d9", user.getString("deviceid"));
        // The token is generated afresh on each login, so only its presence is checked.
        assertFalse(user.getString("token").isEmpty());
    }

    @Test
    public void loginCancelledShowsToastAndOtherCodesAreLogged() {
        // No uid is set, so login answers cancelled: Unity gets no login reply and a toast is
        // expected instead.
        activity.SdkLogin("");
        assertTrue(sent("OnSdkLoginDone").isEmpty());
        assertEquals("用户取消登入", ShadowToast.getTextOfLatestToast());

        // An error code with a message is expected in the "login error" log and is not sent to
        // Unity.
        activity.mLoginCallback.onResult(2, "network down");
        assertTrue(logged("login error", "network down"));
        assertTrue(sent("OnSdkLoginDone").isEmpty());
    }

    @Test
    public void logoutSignsOutAndTellsUnity() {
        System.setProperty("sinagame.uid", "u42");
        activity.SdkLogin("");
        // Logout is expected to send one empty payload and to leave the SDK signed out.
        activity.SdkLogout();
        assertEquals(List.of(""), sent("OnSdkLogoutDone"));
        assertFalse(WeiboGameSDKAPI.isLogin(activity));
    }

    @Test
    public void payReadsTheBillAndPaysInFen() {
        // The price is in yuan and the SDK takes fen. 0.29 × 100 is just under 29 as a double, yet
        // 29 fen is expected, so the conversion must not truncate. The SDK answers unpaid, so
        // Unity gets "false".
        activity.SdkPay("{\"billno\":\"b7\",\"cfg\":{\"price\":0.29,\"name\":\"gold\",\"desc\":\"60 gold\"}}");
        assertEquals(List.of("false"), sent("OnSdkPayDone"));
        assertTrue(logged("pay error", "bill b7, 29 fen"));
        assertTrue(logged("Unity", "name:gold billno:b7 desc:60 gold"));
        // With no server_id in the bill, server 1 is expected.
        assertTrue(logged("Unity", "server_id:1"));
    }

    @Test
    public void payTakesAGivenServerAndStopsWithoutCfg() {
        // A whole price of 6 is expected as 600 fen, and the given server_id 5 is passed on.
        activity.SdkPay("{\"billno\":\"b8\",\"server_id\":5,\"cfg\":{\"price\":6,\"name\":\"n\",\"desc\":\"d\"}}");
        activity.SdkPay("{\"billno\":\"b9\",\"server_id\":5}");
        // Called only for its looper run; its payloads are not checked.
        sent("OnSdkPayDone");
        assertTrue(logged("pay error", "bill b8, 600 fen"));
        assertTrue(logged("Unity", "server_id:5"));
        assertTrue(logged("pay error", "bill , 0 fen"));
    }

    @Test
    public void payCodesTellUnity() {
        // Four codes go in but three payloads are expected: success sends "true", and only two of
        // codes 3, 4 and 5 reach Unity, each as "false".
        activity.mPayCallBack.onResult(1, "ok");
        activity.mPayCallBack.onResult(3, "cancel");
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        activity.mPayCallBack.onResult(4, "timeout");
        assertEquals("支付到账通知超时了，请以服务端异步通知为准", ShadowToast.getTextOfLatestToast());
        activity.mPayCallBack.onResult(5, "other");
        assertEquals(List.of("true", "false", "false"), sent("OnSdkPayDone"));
    }

    @Test
    public void bindAccountForwardsEveryResult() throws Exception {
        // Called first while signed out, which is expected to forward code 2. After login it is
        // expected to forward code 1 with the account id in rst.
        activity.BindAccount();
        System.setProperty("sinagame.uid", "u42");
        activity.SdkLogin("");
        idle();
        activity.BindAccount();
        List<String> results = sent("OnSdkBindAccountDone");
        assertEquals(2, new JSONObject(results.get(0)).getInt("code"));
        JSONObject bound = new JSONObject(results.get(1));
        assertEquals(1, bound.getInt("code"));
        assertEquals("u42", bound.getString("rst"));
    }

    @Test
    public void exitFinishesOnlyOnSuccess() {
        // A non-success answer must leave the activity running. SkdExit then gets success, and
        // once the looper runs the activity is finishing.
        activity.mExitCallBack.onResult(2, "stay");
        assertFalse(activity.isFinishing());
        activity.SkdExit("");
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void channelNameAndAppConfig() throws Exception {
        // With no channel_name meta-data the channel falls back to "xuanyou", and stat_flag
        // follows the channel.
        assertEquals("xuanyou", activity.GetChannelName());
        assertEquals("{\"acc_flag\":\"17g\",\"app_flag\":\"17g\",\"stat_flag\":\"xuanyou\"}",
                activity.GetAppConfig());

        Bundle metaData = new Bundle();
        metaData.putString("channel_name", "");
        // The meta-data is set on the package info and must be read again on each call for the
        // later assertions to hold; an empty value also falls back to the default.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("xuanyou", activity.GetChannelName());
        metaData.putString("channel_name", "wyx");
        assertEquals("wyx", activity.GetChannelName());
        assertEquals("wyx", new JSONObject(activity.GetAppConfig()).getString("stat_flag"));
    }

    @Test
    public void setGameInfoCountsOnlyTypeOneAsNewRole() {
        // Type 1 is expected to log SetGameInfo:1 and type 2 to log SetGameInfo:0.
        activity.SetGameInfo(1, "s", "1", "r", "2", "10", "0");
        activity.SetGameInfo(2, "s", "1", "r", "2", "10", "0");
        assertEquals(1, count("Unity", "SetGameInfo:1"));
        assertEquals(1, count("Unity", "SetGameInfo:0"));
    }

    @Test
    public void sendGameInfoLogLogsValidAndInvalidContent() {
        // Both well-formed and malformed JSON content are expected in the log exactly as given.
        activity.SendGameInfoLog("1", "k", "{\"lv\":3}");
        activity.SendGameInfoLog("2", "k", "not json");
        assertTrue(logged("Unity", "receive log : {\"lv\":3}"));
        assertTrue(logged("Unity", "receive log : not json"));
    }

    @Test
    public void openWeiboIsHandledQuietly() {
        activity.OpenWeibo("");
        idle();
        assertTrue(logged("Unity", "open weibo"));
        // Exactly one UnitySendMessage line is expected across the whole test, setup included.
        assertEquals(1, count("Unity", "UnitySendMessage"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fixedAnswersOfThisChannel() {
        // Fixed values are expected: a channel id, an empty service id and an empty interface
        // list. SwitchAccount and GoAccountCenter must send no login reply.
        assertEquals("sina_android", activity.getChannelId());
        assertEquals("", activity.getServiceId());
        assertEquals("", activity.GetEnableInterface());
        activity.SwitchAccount();
        activity.GoAccountCenter();
        assertTrue(sent("OnSdkLoginDone").isEmpty());
    }
}
