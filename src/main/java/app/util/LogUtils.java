/*
 * Writes debug lines to Logcat under one tag; a null message is logged as the text "null".
 */
package app.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "renvirel";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
