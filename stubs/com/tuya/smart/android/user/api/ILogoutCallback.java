// Stand-in for the Tuya Home SDK (not served by any registry): the result of a Tuya sign-out.
package com.tuya.smart.android.user.api;

public interface ILogoutCallback {
    void onSuccess();

    void onError(String code, String error);
}
