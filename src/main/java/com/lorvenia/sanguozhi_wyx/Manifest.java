/*
 * Holds the JPush message permission name as a constant string.
 */
package com.lorvenia.sanguozhi_wyx;

public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lorvenia.sanguozhi_wyx.permission.JPUSH_MESSAGE";
    }
}
