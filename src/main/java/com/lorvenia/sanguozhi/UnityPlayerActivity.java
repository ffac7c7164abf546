/*
 * Empty subclass of UnityPlayerNativeActivity adding no behaviour of its own.
 */
package com.lorvenia.sanguozhi;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
