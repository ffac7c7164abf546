/*
 * Builds paths for the plugin jar and its optimised dex inside the app's files directory under
 * .weibounionsdk/dex, and looks up raw resource ids by name. getDataDir creates that directory
 * when missing, so every path getter may touch the file system.
 */
package com.weibo.game.sdk.dynamic.utils;

import android.content.Context;

import java.io.File;

/**
 * 加载动态库资源辅助类
 */
public class ResUtil {


    public static final String WORK_DIR = ".weibounionsdk";    //动态库工作目录

    public static final String DEX_DIR = ".weibounionsdk/dex";    //动态库dex目录


    /**
     * 根据资源类名和名称获取到资源id
     */
    private static int getId(Context context, String name, String defType) {
        // Returns 0 when the app's package has no resource of that name and type.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static int getRaw(Context context, String name) {
        return getId(context, name, "raw");
    }

    /**
     * 动态库data备存目录绝对路径
     */
    public static String getDataDir(Context context) {
        File f = new File(context.getFilesDir().getAbsolutePath(), DEX_DIR);
        if (!f.exists())
            f.mkdirs();
        return f.getAbsolutePath();
    }

    /**
     * 动态库data备存包全路径
     */
    public static String getDataPath(Context context) {
        return new File(getDataDir(context), "sinagame_sdk.jar").getAbsolutePath();
    }

    /**
     * 动态库data优化Dex全路径
     */
    public static String getOdexPath(Context context) {
        // Lives in the same directory as the jar and differs only by its .dex name.
        return new File(getDataDir(context), "sinagame_sdk.dex").getAbsolutePath();
    }

    /**
     * 判断动态库是否有data备份
     */
    public static boolean hasData(Context context) {
        File f = new File(getDataPath(context));
        // Checks that the file exists; its content is not verified.
        return f.exists();
    }

}
