/*
 * Checks that WeiboGameSDKAPI's static calls reach the plugin. Login state must follow the
 * signed-in account, and checkUpdate and showUnionMenu must each leave their exact message in the
 * "SinaGameSDK" log. Each test starts from a fresh MainActivity and signs out first, because the
 * plugin keeps the signed-in user in a static field that a previous test may have set.
 */
package com.weibo.game.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorvenia.sanguozhi.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WeiboGameSDKAPITest {

    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WeiboGameSDKAPI.logout(activity);
    }

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SinaGameSDK")) {
            // Matches whole messages only, so a line that merely contains the text does not count.
            if (item.msg.equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void isLoginFollowsTheSignedInAccount() {
        assertFalse(WeiboGameSDKAPI.isLogin(activity));
        System.setProperty("sinagame.uid", "u1");
        try {
            WeiboGameSDKAPI.login(activity, (code, result) -> { });
        } finally {
            // Cleared in finally so that even a failing login leaves no uid that would sign later
            // tests in.
            System.clearProperty("sinagame.uid");
        }
        assertTrue(WeiboGameSDKAPI.isLogin(activity));
    }

    @Test
    public void checkUpdateReachesThePlugin() {
        WeiboGameSDKAPI.checkUpdate(activity);
        assertTrue(logged("checkUpdate"));
    }

    @Test
    public void showUnionMenuReachesThePlugin() {
        WeiboGameSDKAPI.showUnionMenu(activity);
        assertTrue(logged("showUnionMenu"));
    }
}
