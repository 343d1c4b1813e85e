/*
 * Passes info messages straight to Android's Log.i with the given tag.
 */
package com.valbevan.vssmobile.log;

import android.util.Log;

public class AppLogger {
    // Info
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
