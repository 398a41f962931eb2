/*
 * Reports whether setting the lock's time succeeded or failed.
 */
package com.mivorix.changehome.lock;

/**
 * 设置锁时间回调
 */
public interface ILockSetTime extends ILockCallback {
    void onSuccess();
}
