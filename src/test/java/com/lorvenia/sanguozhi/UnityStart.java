package com.lorvenia.sanguozhi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part. Starts MainActivity, then makes each call of the file that -Dcalls
 * names, one a line as "Method arg|arg|...", on UnityPlayer.currentActivity, as Unity's
 * AndroidJavaObject.Call does. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // The emulated device has no ANDROID_ID of its own.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
        Robolectric.buildActivity(MainActivity.class).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
            if (line.isBlank()) {
                continue;
            }
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String[] args = space < 0 ? new String[0] : line.substring(space + 1).split("\\|", -1);
            System.out.println("> " + line);
            System.out.println("= " + call(name, args));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Object call(String name, String[] args) throws Exception {
        for (Method method : UnityPlayer.currentActivity.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name) && types.length == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = types[i] == int.class ? Integer.parseInt(args[i]) : args[i];
                }
                return method.invoke(UnityPlayer.currentActivity, values);
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }
}
