/*
 * Decides whether a downloaded SDK update can be used by reading config.property in the directory
 * from getConfigDir. That file holds a version, dex and res paths and their MD5 values; each
 * getter rereads it and falls back to a default when a key is absent. hasNewSDK combines them: it
 * accepts only a newer version whose two files exist and whose MD5 digests match the stored ones,
 * and deletes the config and both files when a digest differs.
 */
package com.weibo.game.sdk.dynamic.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class ConfigUtil {

    /**
     * Version built into this package; a stored version must be strictly greater for an update to
     * count.
     */
    public static final int SDKVERSION = 114;

    public static final String VERSION = "ver";

    public static final String DEXPATH = "dex";

    public static final String DEXMD5 = "dexmd5";

    public static final String RESPATH = "res";

    public static final String RESMD5 = "resmd5";

    public static final String configName = "config.property";

    public static boolean hasNewSDK(Context context) {
        int sdkversion = getVersion(context);
        String dexPath = getDexPath(context);
        String resPath = getResPath(context);
        // A null path comes from getDefaultPluginApkFile when the key is absent and no bundled jar
        // exists.
        if (dexPath == null || resPath == null) {
            return false;
        }
        File dexFile = new File(dexPath);
        File resFile = new File(resPath);
        // Example: a stored ver of 115 with both files present goes on to the digest check, while
        // 114, the default, fails here and returns false without touching any file.
        if (sdkversion > SDKVERSION && dexFile.exists() && resFile.exists()) {
            try {
                String dexMD5 = FileMD5.getFileMD5String(dexFile);
                String resMD5 = FileMD5.getFileMD5String(resFile);
                if (dexMD5.equals(getDexMD5(context)) && resMD5.equals(getResMD5(context))) {
                    return true;
                } else {
                    // On a digest mismatch the config and both files are deleted, so the next call
                    // starts from defaults; this call then returns false.
                    File f = new File(getConfigDir(context), configName);
                    f.delete();
                    dexFile.delete();
                    resFile.delete();
                }
            } catch (IOException e) {
                // An IOException while hashing leaves every file in place and returns false.
                e.printStackTrace();
            }
        }
        return false;
    }

    public static String getResMD5(Context context) {
        File f = new File(getConfigDir(context), configName);
        return PropertyUtils.loadPropString(f.getAbsolutePath(), RESMD5, "");
    }

    public static String getDexMD5(Context context) {
        File f = new File(getConfigDir(context), configName);
        return PropertyUtils.loadPropString(f.getAbsolutePath(), DEXMD5, "");
    }

    public static int getVersion(Context context) {
        File f = new File(getConfigDir(context), configName);
        int ver = SDKVERSION;
        // The default is passed as a string; a value Integer.valueOf cannot parse leaves ver at
        // 114, so "abc" gives 114.
        String version = PropertyUtils.loadPropString(f.getAbsolutePath(), VERSION, ver + "");
        try {
            ver = Integer.valueOf(version);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ver;
    }

    public static String getDexPath(Context context) {
        File f = new File(getConfigDir(context), configName);
        // With no dex key this points at the bundled jar, or null if it is absent; getResPath uses
        // the same default, so both digests may come from one file.
        return PropertyUtils.loadPropString(f.getAbsolutePath(), DEXPATH, getDefaultPluginApkFile(context));
    }

    public static String getResPath(Context context) {
        File f = new File(getConfigDir(context), configName);
        return PropertyUtils.loadPropString(f.getAbsolutePath(), RESPATH, getDefaultPluginApkFile(context));
    }

    public static File getConfigDir(Context mContext) {
        // The base path comes from CommonUtil, whereas the default plugin directory below is built
        // from getFilesDir.
        String path = CommonUtil.getBasePath(mContext);
        File dir = new File(path, ".weibounionsdk");
        return new File(dir, "data");
    }

    private static String getDefaultResDir(Context context) {
        File dir = context.getFilesDir();
        File defaultDir = new File(dir, ".weibounionsdk/dex");
        if (!defaultDir.exists()) {
            // Building the default path creates the directory as a side effect.
            defaultDir.mkdirs();
        }
        return defaultDir.getAbsolutePath();
    }

    private static String getDefaultPluginApkFile(Context context) {
        File plugin = new File(getDefaultResDir(context), "sinagame_sdk.jar");
        return plugin.exists() ? plugin.getAbsolutePath() : null;
    }

}
