/*
 * Thin wrappers over Android debug logging. debug always uses the tag "douke".
 */
package utils;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        Log.d("douke", msg);
    }
}
