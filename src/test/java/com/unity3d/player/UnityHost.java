/*
 * Starts UnityPlayerActivity much as GameTest does, but streams every log to standard output. For
 * each line of the calls file it then resolves a public static method of a com.unity3d.player
 * class by name and argument count, converts the words to its parameter types and invokes it. The
 * main looper is idled after every call, so posted work such as ad loading or dialogs finishes
 * before the next line runs.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.adjust.sdk.Adjust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * 示例：代替 Unity 启动 UnityPlayerActivity，再像 C# 的 CallStatic 一样按名字调用文件里的每一行
 * （类名.方法名 参数...），打印返回值。运行：mvn -q test -Dtest=UnityHost [-Dcalls=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Adjust.setOfflineMode(true);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        String calls = System.getProperty("calls", "example/calls.txt");
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            // Splits on single spaces, so an argument cannot contain a space and doubled spaces
            // produce empty arguments. Blank lines and lines starting with # are skipped.
            String[] words = line.trim().split(" ");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            // Text after the last dot is the method name, and text before it is the class within
            // com.unity3d.player. A word without a dot makes substring(0, -1) throw.
            int dot = words[0].lastIndexOf('.');
            Class<?> cls = Class.forName("com.unity3d.player." + words[0].substring(0, dot));
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            Method method = findStatic(cls, words[0].substring(dot + 1), args.length);
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                // Only int and boolean parameters are converted; every other parameter gets the
                // raw word, so "SetVibrator 0" passes the string "0".
                values[i] = type == int.class ? Integer.valueOf(args[i])
                        : type == boolean.class ? Boolean.valueOf(args[i]) : args[i];
            }
            Object answer = method.invoke(null, values);
            // A void method prints only the call; any other method also prints the returned value.
            System.out.println("Unity ===> " + line.trim()
                    + (method.getReturnType() == void.class ? "" : " 返回 " + answer));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the first public static match in getMethods order, which is unspecified, so with
     * overloads of equal count either one may be picked.
     */
    private static Method findStatic(Class<?> cls, String name, int count) throws NoSuchMethodException {
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == count
                    && Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        throw new NoSuchMethodException(cls.getSimpleName() + "." + name + " (" + count + ")");
    }
}
