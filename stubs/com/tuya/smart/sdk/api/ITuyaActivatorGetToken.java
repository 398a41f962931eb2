// Stand-in for the Tuya Home SDK (not served by any registry): the result of an activator token request.
package com.tuya.smart.sdk.api;

public interface ITuyaActivatorGetToken {
    void onSuccess(String token);

    void onFailure(String errorCode, String errorMsg);
}
