package com.weibo.game.sdk.callback;

/**
 * The plugin's answer to a call. Result codes: 1 success, 2 error, 3 cancelled, 4 timeout.
 */
public interface SinaGameCallBack {

    void onResult(int resultCode, Object object);
}
