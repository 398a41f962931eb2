package com.mivorix.changehome.app;

import com.blelock.sdk.BleLockSdk;
import com.mivorix.changehome.base.BaseApplication;
import com.mivorix.changehome.ble.BleLockListener;
import com.mivorix.changehome.entity.BleSession;
import com.mivorix.changehome.entity.LockKey;
import com.mivorix.changehome.entity.Operation;

import cn.jpush.android.api.JPushInterface;

/**
 * Sets up push, the Tuya session listener and the Bluetooth lock SDK.
 */
public class MyApplication extends BaseApplication {

    /** The Bluetooth lock SDK; it runs the operation of bleSession once a lock is connected. */
    public static BleLockSdk sPPLOCK;
    public static BleSession bleSession;
    /** The key of the lock last opened; never null. */
    public static LockKey CURRENT_KEY = new LockKey();

    @Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.init(this);
        TuyaConfig.initTuyaSessionListener();
        sPPLOCK = new BleLockSdk();
        sPPLOCK.setListener(new BleLockListener(this));
        bleSession = BleSession.getInstance(Operation.SCAN_LOCKS, null);
    }
}
