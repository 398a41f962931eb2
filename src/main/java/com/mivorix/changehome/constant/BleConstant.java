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

    /**
     * 2000-01-01 00:00:00 UTC in Unix milliseconds: ILockGetTime counts the lock's time from there.
     */
    public static final long MILLIS_2000 = 946684800000L;
}
