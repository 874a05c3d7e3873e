/*
 * Writes error messages to Android's log at error level, tagged "Radio".
 */
package app.util;

import android.util.Log;

public class Logger {
    public static void error(String message) {
        Log.e("Radio", message);
    }
}
