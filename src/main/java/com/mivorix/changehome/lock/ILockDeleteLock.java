/*
 * Reports the outcome of deleting a lock, plus an onFinish hook.
 */
package com.mivorix.changehome.lock;

/**
 * 删除锁回调
 */
public interface ILockDeleteLock extends ILockCallback {
    void onSuccess();
    void onFinish();
}
