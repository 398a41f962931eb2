// Stand-in for the Bluetooth lock SDK and the lock it talks to (a device; no registry serves it):
// the one listener the app registers; every report arrives on the main thread.
package com.blelock.sdk;

public interface BleLockCallback {

    /**
     * A lock is advertising. settingMode is true while it is not bound and can be initialised.
     */
    void onScanResult(String mac, String name, int rssi, boolean settingMode);

    void onConnected(String mac);

    void onDisconnected(String mac);

    /**
     * The lock was initialised; lockData (JSON) holds what the server needs to keep for it.
     */
    void onLockInitialised(String mac, String lockData);

    void onUnlocked(String mac);

    void onBatteryLevel(String mac, int battery);

    /**
     * The records read out of the lock as a JSON array, or "" when it has none.
     */
    void onOperateLog(String mac, String operateLog);

    void onKeyboardPwdDeleted(String mac, String password);

    void onLockDeleted(String mac);

    /**
     * The lock's clock, in milliseconds since the Unix epoch.
     */
    void onLockTime(String mac, long timeMillis);

    void onLockTimeSet(String mac);

    /**
     * One of the BleLockSdk.ERROR_* codes.
     */
    void onError(String mac, int error);
}
