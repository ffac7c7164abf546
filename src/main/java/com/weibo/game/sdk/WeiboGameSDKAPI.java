/*
 * Forwards each game call to a class named com.weibo.game.sdk.SinaGameSDK, found by name through
 * the calling Activity's class loader and invoked by reflection via RefUtil. init must run first:
 * it has an IDynamic produce a file and load it by path before the by-name lookup, then records
 * the result in the shared init flag. The other methods repeat the lookup on every call, so each
 * one depends on that class being reachable by then. All failures are caught and printed, so
 * callers never get an exception, only a missing effect or a default result.
 */
package com.weibo.game.sdk;

import android.app.Activity;

import com.weibo.game.sdk.callback.SinaGameCallBack;
import com.weibo.game.sdk.dynamic.DynamicImpl;
import com.weibo.game.sdk.dynamic.IDynamic;
import com.weibo.game.sdk.dynamic.utils.RefUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class WeiboGameSDKAPI {

    /**
     * Process-wide flag set by init after its load steps finish; it is public, so other code can
     * read or change it.
     */
    public static AtomicBoolean init = new AtomicBoolean();

    static {
        // Runs once when the class is initialised; any Throwable, such as an UnsatisfiedLinkError,
        // is printed and swallowed so the class still loads.
        try {
            System.loadLibrary("sinasdk");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void init(Activity act) {
        // Once a call has finished the load steps and set the flag, later calls return without
        // doing anything.
        if (!init.get()) {
            IDynamic dynamic = new DynamicImpl();
            try {
                dynamic.init(act);
                // The order is init, then getDex, then loadDex with that file's absolute path; a
                // null file throws here, the outer handler catches it, and the flag stays false.
                File file = dynamic.getDex(act);
                dynamic.loadDex(act, file.getAbsolutePath());
                // A failure to find or call SinaGameSDK.init is caught here rather than by the
                // outer handler, so the flag still becomes true and init is not attempted again.
                try {
                    Class<?> clzz = act.getClassLoader().loadClass("com.weibo.game.sdk.SinaGameSDK");
                    RefUtil.invokeStaticMethod(clzz, "init",
                            new Class[]{Activity.class},
                            new Object[]{act});
                } catch (Exception e) {
                    e.printStackTrace();

                }
                init.set(true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void login(Activity act, SinaGameCallBack callBack) {
        try {
            Class<?> clzz = act.getClassLoader().loadClass("com.weibo.game.sdk.SinaGameSDK");
            // The callback is passed through unchanged, so results reach the caller only through
            // it.
            RefUtil.invokeStaticMethod(clzz, "login",
                    new Class[]{Activity.class, SinaGameCallBack.class},
                    new Object[]{act, callBack});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public static boolean isLogin(Activity act) {
        boolean islogin = false;
        try {
            Class<?> clzz = act.getClassLoader().loadClass("com.weibo.game.sdk.SinaGameSDK");
            // The reflected method is named islogin in lower case; a null result fails the Boolean
            // unboxing, which is caught, so any failure yields false.
            islogin = (Boolean) RefUtil.invokeStaticMethod(clzz, "islogin",
                    new Class[]{Activity.class},
                    new Object[]{act});
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return islogin;
    }

    public static void bindAccount(Activity act, SinaGameCallBack callBack) {
        try {
            Class<?> clzz = act.getClassLoader().loadClass("com.weibo.game.sdk.SinaGameSDK");
            RefUtil.invokeStaticMethod(clzz, "bindAccount",
                    new Class[]{Activity.class, SinaGameCallBack.class},
                    new Object[]{act, callBack});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logout(Activity act) {
        try {
            Class<?> clzz = act.getClassLoader().loadClass("com.weibo.game.sdk.SinaGameSDK");
            RefUtil.invokeStaticMethod(clzz, "logout",
                    new Class[]{Activity.class},
                    new Object[]{act});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void checkUpdate(Activity act) {
        try {
            Class<?> clzz = act.getClassLoader().loadClass("com.weibo.game.sdk.SinaGameSDK");
            RefUtil.invokeStaticMethod(clzz, "checkUpdate",
                    new Class[]{Activity.class},
                    new Object[]{act});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void pay(Activity act, long amount, String subject, String desc, String pt, int serverId, SinaGameCallBack callBack) {
        try {
            Class<?> clzz = act.getClassLoader().loadClass("com.weibo.game.sdk.SinaGameSDK");
            // The parameter array uses long.class and int.class to describe a signature with
            // primitive long and int parameters, while the argument array carries the boxed
            // values.
            RefUtil.invokeStaticMethod(clzz, "pay",
                    new Class[]{Activity.class, long.class, String.class, String.class, String.class, int.class, SinaGameCallBack.class},
                    new Object[]{act, amount, subject, desc, pt, serverId, callBack});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public static void showUnionMenu(Activity act) {
        try {
            Class<?> clzz = act.getClassLoader().loadClass("com.weibo.game.sdk.SinaGameSDK");
            RefUtil.invokeStaticMethod(clzz, "showUnionMenu",
                    new Class[]{Activity.class},
                    new Object[]{act});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void exit(Activity act, SinaGameCallBack callBack) {
        try {
            Class<?> clzz = act.getClassLoader().loadClass("com.weibo.game.sdk.SinaGameSDK");
            RefUtil.invokeStaticMethod(clzz, "exit",
                    new Class[]{Activity.class, SinaGameCallBack.class},
                    new Object[]{act, callBack});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
