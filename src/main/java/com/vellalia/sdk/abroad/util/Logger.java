/*
 * Writes messages to the Android log under one fixed tag; log writes at the verbose level, and
 * each other method writes at the level it names.
 */
package com.vellalia.sdk.abroad.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "LeyoGameSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }
}
