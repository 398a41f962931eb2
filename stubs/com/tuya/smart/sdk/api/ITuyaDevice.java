// Stand-in for the Tuya Home SDK (not served by any registry): one device of the signed-in user.
package com.tuya.smart.sdk.api;

public interface ITuyaDevice {
    void registerDevListener(IDevListener listener);

    void unRegisterDevListener();

    void removeDevice(IResultCallback callback);
}
