/*
 * Looks up one key in the Java properties file at path. It parses the whole file again on every
 * call, and nothing is cached.
 */
package com.weibo.game.sdk.dynamic.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyUtils {

    /**
     * 读取配置文件中的值，文件或键不存在时返回默认值
     */
    public static String loadPropString(String path, String key, String defaultValue) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        } catch (IOException e) {
            // Any IOException, including one partway through loading, yields defaultValue.
            return defaultValue;
        }
        return properties.getProperty(key, defaultValue);
    }
}
