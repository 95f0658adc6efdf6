/*
 * Static wrappers that send messages to Android's debug and error logs.
 */
package com.common.common.utils;

import android.util.Log;

public class AppLogger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
