/*
 * A Robolectric test that launches an activity, then replays a script of Java calls against it and
 * prints what happens. run reads each script line, call splits it into class, method and words,
 * and convert tries to turn the words into one overload's arguments. The first overload that fits
 * is invoked reflectively on null, the activity or a cached instance. After every line, idle
 * advances the main looper and prints the log entries that appeared since the last print. The
 * activity, the instance cache and the log cursor are shared by all lines, so later calls see
 * state left by earlier ones.
 */
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric and makes Unity's calls from the file named by -Dcalls, one a
 * line: {@code Class.method arg ...}. -Dactivity picks the activity (default: the launcher).
 * {@code @activity} is the running activity, {@code ""} an empty text, {@code null} no value, and
 * {@code @wait N} lets N ms of looper time pass. For an interface parameter, {@code @proxy} gives a
 * proxy that prints each call, as Unity's AndroidJavaProxy would. Messages to Unity print as
 * "UnitySendMessage object.method(text)", a call's return value as "= value", and what the app
 * and its stand-ins log as "tag: text". Run with: mvn -q test -Dtest=UnityHostExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * One receiver per class other than the activity's, built on the first instance call and
     * reused for every later one.
     */
    private final Map<Class<?>, Object> instances = new HashMap<>();
    private Activity activity;
    /**
     * Index of the next ShadowLog entry to print; it only grows, so each entry is printed once.
     */
    private int shown;

    @Test
    public void run() throws Exception {
        // setup drives the activity through create, start and resume; idle(0) then runs what those
        // steps posted and prints their logs before any scripted line runs.
        activity = Robolectric.buildActivity(activityClass()).setup().get();
        idle(0);
        String calls = System.getProperty("calls");
        if (calls == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("@wait")) {
                // For example "@wait 250": substring(5) leaves " 250", which trims to 250 ms; a
                // word that is not a number throws and ends the run.
                idle(Long.parseLong(line.substring(5).trim()));
            } else {
                call(line);
                // Runs tasks the call posted to the main thread, so their output appears under the
                // call's line.
                idle(0);
            }
        }
    }

    private Class<? extends Activity> activityClass() throws Exception {
        String name = System.getProperty("activity");
        if (name == null || name.isEmpty()) {
            // With no -Dactivity, the class is whatever activity the package's launcher intent
            // resolves to.
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            Intent launcher = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            name = pm.resolveActivity(launcher, 0).activityInfo.name;
        }
        return Class.forName(name).asSubclass(Activity.class);
    }

    /** Runs the main looper's due tasks, then shows what the stand-ins logged meanwhile. */
    private void idle(long millis) {
        // Advances the looper clock by millis and runs every task due by then; 0 runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; shown < logs.size(); shown++) {
            ShadowLog.LogItem item = logs.get(shown);
            // Unity and LifecycleMonitor entries are hidden, so SDKTools' key-hash logs, which use
            // the tag Unity, never print here.
            if (!item.tag.equals("Unity") && !item.tag.equals("LifecycleMonitor")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }

    private void call(String line) throws Exception {
        // "com.a.B.m 1 x y" gives head[0] "com.a.B.m" and rest "1 x y"; the class is everything
        // before the last dot, and the method name is what follows.
        String[] head = line.split("\\s+", 2);
        int dot = head[0].lastIndexOf('.');
        Class<?> type = Class.forName(head[0].substring(0, dot));
        String name = head[0].substring(dot + 1);
        String rest = head.length > 1 ? head[1] : "";
        List<Method> candidates = new ArrayList<>();
        // getMethods lists public methods only, inherited ones included.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name)) {
                candidates.add(method);
            }
        }
        // Overloads that take the most words are tried first, then those whose parameters are not plain text.
        candidates.sort(Comparator.comparingInt((Method m) -> -m.getParameterCount())
                .thenComparingInt(m -> (int) Arrays.stream(m.getParameterTypes()).filter(p -> p == String.class).count()));
        // Example: for f(int) and f(String) with the word "5", both take one word, and f(int) has
        // no String parameter, so it runs first; with "abc" its parse fails and f(String) is
        // tried.
        for (Method method : candidates) {
            Object[] args = convert(method, rest);
            if (args == null) {
                continue;
            }
            // Static methods get no receiver; others run on the activity or on the instance from
            // instance().
            Object target = Modifier.isStatic(method.getModifiers()) ? null : instance(type);
            Object result = method.invoke(target, args);
            if (method.getReturnType() != void.class) {
                // Object arrays print element by element; primitive arrays and other values use
                // their own toString.
                System.out.println("= " + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
            }
            return;
        }
        // When no overload fits, the exception ends the run and later lines are not read.
        throw new IllegalArgumentException("no method fits: " + line);
    }

    private Object instance(Class<?> type) throws Exception {
        // Any class the running activity belongs to, a superclass included, gets the activity
        // itself rather than a new object.
        if (type.isInstance(activity)) {
            return activity;
        }
        if (!instances.containsKey(type)) {
            try {
                // A public static no-argument getInstance is preferred; otherwise the public
                // no-argument constructor is used, and if that is absent too, the exception leaves
                // call.
                instances.put(type, type.getMethod("getInstance").invoke(null));
            } catch (NoSuchMethodException e) {
                instances.put(type, type.getConstructor().newInstance());
            }
        }
        return instances.get(type);
    }

    private Object[] convert(Method method, String rest) {
        Class<?>[] types = method.getParameterTypes();
        // The split limit makes the last parameter take the rest of the line, so a final String
        // may hold spaces: for (int, String), "3 hello world" gives 3 and "hello world". An empty
        // rest gives no words and fits only methods without parameters.
        String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+", types.length);
        if (words.length != types.length) {
            return null;
        }
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            String word = words[i];
            try {
                // Keywords are checked before the type rules, so "null" for a String parameter
                // passes null; a keyword whose type does not match falls through and is parsed as
                // an ordinary word.
                if (word.equals("@proxy") && t.isInterface()) {
                    args[i] = proxy(t);
                } else if (word.equals("@activity") && t.isInstance(activity)) {
                    args[i] = activity;
                } else if (word.equals("null") && !t.isPrimitive()) {
                    args[i] = null;
                } else if (t == String.class) {
                    // Two quote characters stand for the empty string, since an empty word cannot
                    // be written between spaces.
                    args[i] = word.equals("\"\"") ? "" : word;
                } else if (t == int.class || t == Integer.class) {
                    args[i] = Integer.parseInt(word);
                } else if (t == long.class || t == Long.class) {
                    args[i] = Long.parseLong(word);
                } else if (t == double.class || t == Double.class) {
                    args[i] = Double.parseDouble(word);
                } else if ((t == boolean.class || t == Boolean.class) && (word.equals("true") || word.equals("false"))) {
                    args[i] = Boolean.parseBoolean(word);
                } else {
                    // Parameter types not listed here, such as float or arrays, reject this
                    // overload.
                    return null;
                }
            } catch (NumberFormatException e) {
                // A word that does not parse as the number type rejects this overload instead of
                // ending the run.
                return null;
            }
        }
        return args;
    }

    private Object proxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // Object's equals, hashCode and toString are answered locally, by identity and by the
            // interface's simple name, so the proxy can sit in collections without printing.
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getSimpleName();
            }
            System.out.println("callback " + type.getSimpleName() + "." + m.getName() + (a == null ? "()" : Arrays.toString(a)));
            Class<?> r = m.getReturnType();
            // Printed calls return false for boolean, null for void and reference types, and the
            // Integer 0 for other primitives.
            return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
        });
    }
}
