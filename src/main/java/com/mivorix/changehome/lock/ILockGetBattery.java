/*
 * Delivers the lock's battery level as an int on success.
 */
package com.mivorix.changehome.lock;

/**
 * 获取锁电量回调
 */
public interface ILockGetBattery extends ILockCallback {
    void onSuccess(int battery);
}
