package com.weibo.game.sdk;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.weibo.game.sdk.callback.SinaGameCallBack;
import com.weibo.game.sdk.callback.SinaUser;

import java.util.UUID;

/**
 * Stand-in for the Weibo game plugin (its sign-in and billing service), which on a device is loaded
 * from res/raw/sinagame_res. Login signs in the account that the system property sinagame.uid names,
 * with the app key of sinagame.appkey; without sinagame.uid it answers cancelled. Pay always answers
 * unpaid. No update server or menu is rebuilt.
 */
public class SinaGameSDK {

    private static final String TAG = "SinaGameSDK";

    private static SinaUser user;

    public static void init(Activity act) {
        Log.i(TAG, "init " + act.getClass().getName());
    }

    public static void login(Activity act, SinaGameCallBack callBack) {
        String uid = System.getProperty("sinagame.uid");
        if (uid == null || uid.isEmpty()) {
            callBack.onResult(3, "login cancelled");
            return;
        }
        String deviceId = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
        user = new SinaUser(UUID.randomUUID().toString(), uid, deviceId,
                System.getProperty("sinagame.appkey", ""));
        callBack.onResult(1, user);
    }

    public static boolean islogin(Activity act) {
        return user != null;
    }

    public static void bindAccount(Activity act, SinaGameCallBack callBack) {
        if (user == null) {
            callBack.onResult(2, "no account signed in");
        } else {
            callBack.onResult(1, user.getId());
        }
    }

    public static void logout(Activity act) {
        user = null;
    }

    public static void checkUpdate(Activity act) {
        Log.i(TAG, "checkUpdate");
    }

    public static void pay(Activity act, long amount, String subject, String desc, String pt, int serverId,
                           SinaGameCallBack callBack) {
        callBack.onResult(2, "unpaid: bill " + pt + ", " + amount + " fen");
    }

    public static void showUnionMenu(Activity act) {
        Log.i(TAG, "showUnionMenu");
    }

    public static void exit(Activity act, SinaGameCallBack callBack) {
        callBack.onResult(1, "exit");
    }
}
