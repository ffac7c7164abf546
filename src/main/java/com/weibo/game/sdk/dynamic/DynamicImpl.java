/*
 * Puts the plugin package into the app's data directory, picks which plugin file to load, and
 * splices that file's dex into the activity's class loader so that its classes are found ahead of
 * the app's own. init copies the bundled raw resource. getDex prefers a newer plugin when
 * ConfigUtil reports one, and loadDex then takes the chosen path. getDex returns the bundled
 * copy's path without checking that the file exists, so init must have run first for that fallback
 * to name a real file.
 */
package com.weibo.game.sdk.dynamic;

import android.app.Activity;

import com.weibo.game.sdk.dynamic.utils.ConfigUtil;
import com.weibo.game.sdk.dynamic.utils.RefUtil;
import com.weibo.game.sdk.dynamic.utils.ResUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

public class DynamicImpl implements IDynamic {

    /**
     * 把 res/raw 中的插件包复制到动态库目录
     */
    @Override
    public void init(Activity act) throws Exception {
        // When ResUtil.hasData reports true, nothing is copied, so repeated calls leave an
        // existing copy untouched.
        if (ResUtil.hasData(act)) {
            return;
        }
        // Both streams close when the block ends, even if a read or write fails; any IOException
        // goes to the caller.
        try (InputStream in = act.getResources().openRawResource(ResUtil.getRaw(act, "sinagame_res"));
             OutputStream out = new FileOutputStream(ResUtil.getDataPath(act))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * 有校验通过的新插件时用新插件，否则用自带的插件
     */
    @Override
    public File getDex(Activity act) {
        if (ConfigUtil.hasNewSDK(act)) {
            return new File(ConfigUtil.getDexPath(act));
        }
        return new File(ResUtil.getDataPath(act));
    }

    /**
     * 把插件的 dex 放在 activity 类加载器的 dex 之前
     */
    @Override
    public void loadDex(Activity act, String path) throws Exception {
        ClassLoader host = act.getClassLoader();
        // The reflection below reads pathList, which is declared on BaseDexClassLoader, so other
        // loaders are left alone.
        if (!(host instanceof BaseDexClassLoader)) {
            return;
        }
        // This loader is built only so that its parsed dex elements can be taken. Its optimized
        // output goes to ResUtil.getDataDir, and host is its parent.
        DexClassLoader plugin = new DexClassLoader(path, ResUtil.getDataDir(act), null, host);
        Object hostList = RefUtil.getFieldValue(BaseDexClassLoader.class, host, "pathList");
        Object pluginList = RefUtil.getFieldValue(BaseDexClassLoader.class, plugin, "pathList");
        Object hostElements = RefUtil.getFieldValue(hostList.getClass(), hostList, "dexElements");
        Object pluginElements = RefUtil.getFieldValue(pluginList.getClass(), pluginList, "dexElements");
        int hostLength = Array.getLength(hostElements);
        int pluginLength = Array.getLength(pluginElements);
        // The merged array keeps the host's element type, with plugin entries first. For example,
        // 1 plugin entry and 3 host entries give 4 slots: the plugin at index 0 and the host at
        // 1–3. A lookup that walks the array in order therefore meets plugin classes before the
        // host's.
        Object elements = Array.newInstance(hostElements.getClass().getComponentType(), pluginLength + hostLength);
        System.arraycopy(pluginElements, 0, elements, 0, pluginLength);
        System.arraycopy(hostElements, 0, elements, pluginLength, hostLength);
        RefUtil.setFieldValue(hostList.getClass(), hostList, "dexElements", elements);
    }
}
