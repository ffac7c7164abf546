/*
 * Tests how DynamicImpl.getDex chooses between a downloaded plugin and the bundled copy, driven by
 * the config file that ConfigUtil reads. Each test writes dex and res files under files/update,
 * then a properties file giving their paths, MD5s and a version. A version 115 update with
 * matching MD5s must be chosen. A mismatch must delete the config and both files, and version 114
 * must be kept on disk but not chosen.
 */
package com.weibo.game.sdk.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorvenia.sanguozhi.MainActivity;
import com.weibo.game.sdk.dynamic.utils.ConfigUtil;
import com.weibo.game.sdk.dynamic.utils.ResUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicImplTest {

    /**
     * These must equal the lowercase hex MD5 of the bytes that start writes to dex and res; if
     * that content changes, these must change too.
     */
    private static final String DEX_MD5 = "a051f2db16713ecc563ec5a5f3b2040c";
    private static final String RES_MD5 = "d655f04f9ad56e3f9886e18071e0d8f9";

    private Activity activity;
    private File dex;
    private File res;
    private File config;

    @Before
    public void start() throws IOException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File dir = new File(activity.getFilesDir(), "update");
        dir.mkdirs();
        dex = new File(dir, "sdk_115.jar");
        res = new File(dir, "res_115.zip");
        Files.write(dex.toPath(), "new dex".getBytes());
        Files.write(res.toPath(), "new res".getBytes());
        // The config directory may not exist yet in a fresh app, so it is created before the file
        // is named.
        ConfigUtil.getConfigDir(activity).mkdirs();
        config = new File(ConfigUtil.getConfigDir(activity), ConfigUtil.configName);
    }

    private void writeConfig(String version, String dexMD5, String resMD5) throws IOException {
        try (Writer out = new FileWriter(config)) {
            // Writes key=value lines for ver, dex, dexmd5, res and resmd5, with dex and res given
            // by their full paths under getFilesDir.
            out.write("ver=" + version + "\ndex=" + dex + "\ndexmd5=" + dexMD5
                    + "\nres=" + res + "\nresmd5=" + resMD5 + "\n");
        }
    }

    @Test
    public void aNewerVerifiedPluginIsChosen() throws IOException {
        writeConfig("115", DEX_MD5, RES_MD5);
        assertEquals(dex, new DynamicImpl().getDex(activity));
    }

    @Test
    public void aMismatchedPluginIsDeletedAndTheBundledOneChosen() throws IOException {
        // Only the res MD5 is wrong, and that alone must reject the whole update.
        writeConfig("115", DEX_MD5, "0123456789abcdef0123456789abcdef");
        assertEquals(new File(ResUtil.getDataPath(activity)), new DynamicImpl().getDex(activity));
        assertFalse(config.exists() || dex.exists() || res.exists());
    }

    @Test
    public void withNoConfigAndNoBundledPluginThereIsNoNewPlugin() {
        // Removing the copy made during setup leaves neither a config nor a bundled plugin.
        new File(ResUtil.getDataPath(activity)).delete();
        assertFalse(ConfigUtil.hasNewSDK(activity));
    }

    @Test
    public void aPluginNoNewerThanTheBundledOneIsLeftAlone() throws IOException {
        writeConfig("114", DEX_MD5, RES_MD5);
        assertEquals(new File(ResUtil.getDataPath(activity)), new DynamicImpl().getDex(activity));
        // The older update must stay on disk; only the choice falls back to the bundled copy.
        assertTrue(config.exists() && dex.exists());
    }
}
