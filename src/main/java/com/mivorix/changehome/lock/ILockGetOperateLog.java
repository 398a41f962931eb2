/*
 * Delivers the lock's operation log as one string on success.
 */
package com.mivorix.changehome.lock;

/**
 * 获取锁操作日志回调
 */
public interface ILockGetOperateLog extends ILockCallback {
    void onSuccess(String operateLog);
}
