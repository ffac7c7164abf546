package com.weibo.game.sdk.dynamic;

import android.app.Activity;

import java.io.File;

/**
 * Puts the SDK plugin in place and loads it into the activity's class loader.
 */
public interface IDynamic {

    void init(Activity act) throws Exception;

    File getDex(Activity act);

    void loadDex(Activity act, String path) throws Exception;
}
