package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush push service, which is not rebuilt: it logs the activity that resumed or paused.
 */
public class JPushInterface {

    public static void onResume(Context context) {
        Log.i("JPush", "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i("JPush", "onPause " + context.getClass().getName());
    }
}
