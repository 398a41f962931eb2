package com.mivorix.changehome.constant;

public class BleConstant {

    private static final String PACKAGE_NAME = "com.mivorix.changehome";

    /**
     * Prefixing with the package name keeps these action strings distinct from actions used by
     * other apps.
     */
    public static final String ACTION_BLE_DISCONNECTED = PACKAGE_NAME + ".ACTION_BLE_DISCONNECTED";
    public static final String ACTION_BLE_DEVICE = PACKAGE_NAME + ".ACTION_BLE_DEVICE";

    public static final String DEVICE = "DEVICE";
}
