// Stand-in for an unknown outside class that GameActivity calls in onCreate. What it does is not
// known, so this stand-in does nothing.
package android.support.v4.os;

import android.app.Activity;

public class UnityPlayerup {
    public static void c(Activity activity, int value) {
    }
}
