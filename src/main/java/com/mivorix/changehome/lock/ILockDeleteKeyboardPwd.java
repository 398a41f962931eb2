/*
 * Reports whether deleting a keyboard password succeeded or failed.
 */
package com.mivorix.changehome.lock;

/**
 * 删除密码回调
 */
public interface ILockDeleteKeyboardPwd extends ILockCallback {
    void onSuccess();
}
