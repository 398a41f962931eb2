/*
 * Reports unlock success or failure, plus a separate onFinish hook.
 */
package com.mivorix.changehome.lock;

/**
 * 开锁回调
 */
public interface ILockUnlock extends ILockCallback {
    void onSuccess();
    void onFinish();
}
