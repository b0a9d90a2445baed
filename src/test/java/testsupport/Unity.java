package testsupport;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** What the app sent to Unity, read from the Unity stand-in's log. */
public final class Unity {
    /**
     * Matches "object.method(text)". DOTALL lets the text span lines, and the object name may
     * contain dots.
     */
    private static final Pattern MESSAGE = Pattern.compile("^([\\w.]+)\\.(\\w+)\\((.*)\\)$", Pattern.DOTALL);

    private Unity() {
    }

    /** Every message so far, as "object.method(text)". */
    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (MESSAGE.matcher(item.msg).matches()) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /** The text of the last message sent to that object and method, or null. */
    public static String last(String object, String method) {
        // Later matches overwrite earlier ones, so the most recent message wins.
        String text = null;
        for (String message : messages()) {
            Matcher m = MESSAGE.matcher(message);
            if (m.matches() && m.group(1).equals(object) && m.group(2).equals(method)) {
                text = m.group(3);
            }
        }
        return text;
    }

    /** Log lines that a stand-in wrote under its service's tag. */
    public static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Runs everything posted to the main looper so far, so posted answers and messages land before
     * assertions.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
