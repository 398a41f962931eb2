package com.tuya.smart.common;

/**
 * Debug log of the mesh helpers. Prints to standard output, which Android sends to logcat, so
 * the helpers also run on a plain JVM.
 */
public class MeshLogger {

    public static void d(String tag, String msg) {
        System.out.println(tag + ": " + msg);
    }
}
