/*
 * Writes messages to Android's log under one fixed tag, replacing a null message with the text
 * "null". Debug, error and warn output appears only while the static enabled flag is true, and
 * that flag defaults to false; info always logs.
 */
package ads.core;

import android.util.Log;

public abstract class Logger {
    public static boolean enabled;

    public static void debug(String message) {
        if (enabled) {
            Log.d("[myTarget]", message == null ? "null" : message);
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e("[myTarget]", message == null ? "null" : message);
        }
    }

    public static void info(String message) {
        Log.i("[myTarget]", message == null ? "null" : message);
    }

    public static void warn(String message) {
        if (enabled) {
            Log.w("[myTarget]", message == null ? "null" : message);
        }
    }
}
