package com.mivorix.changehome.util.log;

import android.util.Log;

/**
 * App log, under the tag "PeachLogger" unless one is given.
 */
public class PeachLogger {

    private static final String TAG = "PeachLogger";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * msg may be any object; its toString is logged.
     */
    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
