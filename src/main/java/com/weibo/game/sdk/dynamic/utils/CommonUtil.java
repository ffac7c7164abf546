package com.weibo.game.sdk.dynamic.utils;

import android.content.Context;

public class CommonUtil {

    /**
     * SDK 工作目录的根：ConfigUtil 的 data 目录与 ResUtil 的 dex 目录都在其下
     */
    public static String getBasePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
