/*
 * Computes the MD5 of a file's bytes as lowercase hex. It reads the file in 8 KB blocks, so a
 * large file is never held whole in memory.
 */
package com.weibo.game.sdk.dynamic.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMD5 {

    /**
     * 文件内容的 MD5，小写十六进制
     */
    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 algorithm surfaces as an IOException, so callers handle a single
            // checked exception type.
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x keeps leading zeros and prints negative bytes unsigned: 0x0a gives "0a" and -1
            // gives "ff". Sixteen digest bytes yield 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
