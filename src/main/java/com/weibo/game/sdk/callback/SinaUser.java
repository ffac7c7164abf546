/*
 * Holds the four strings that a successful login reports: session token, account id, device id and
 * app key. The fields are final and set by the constructor in that order, so a caller must pass
 * them in exactly that order. Getters read them back, and toString prints all four.
 */
package com.weibo.game.sdk.callback;

/**
 * The account that a login signed in.
 */
public class SinaUser {

    private final String token;

    private final String id;

    private final String deviceId;

    private final String appKey;

    public SinaUser(String token, String id, String deviceId, String appKey) {
        this.token = token;
        this.id = id;
        this.deviceId = deviceId;
        this.appKey = appKey;
    }

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppKey() {
        return appKey;
    }

    @Override
    public String toString() {
        return "SinaUser{token=" + token + ", id=" + id + ", deviceId=" + deviceId + ", appKey=" + appKey + "}";
    }
}
