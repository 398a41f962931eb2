/*
 * Shared failure hook that every lock callback here inherits.
 */
package com.mivorix.changehome.lock;

/**
 * 回调
 */
public interface ILockCallback {
    void onFail();
}
