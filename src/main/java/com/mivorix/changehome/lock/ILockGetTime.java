/*
 * Delivers the lock's time as a long millisecond count.
 */
package com.mivorix.changehome.lock;

/**
 * 获取锁时间回调
 */
public interface ILockGetTime extends ILockCallback {
    void onSuccess(long millisSince2000);
}
