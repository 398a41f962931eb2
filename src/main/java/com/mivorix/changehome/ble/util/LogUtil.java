package com.mivorix.changehome.ble.util;

import com.mivorix.changehome.util.log.PeachLogger;

/**
 * Log of the Bluetooth lock side, under the tag "BleLock".
 */
public class LogUtil {

    public static void d(String msg) {
        PeachLogger.d("BleLock", msg);
    }
}
