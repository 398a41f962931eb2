// Stand-in for the Tuya Home SDK (not served by any registry): the result of a device operation.
package com.tuya.smart.sdk.api;

public interface IResultCallback {
    void onError(String code, String error);

    void onSuccess();
}
