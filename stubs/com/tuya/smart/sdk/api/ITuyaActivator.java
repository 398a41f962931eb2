// Stand-in for the Tuya Home SDK (not served by any registry): a running device activation.
package com.tuya.smart.sdk.api;

public interface ITuyaActivator {
    void start();

    void stop();

    void onDestroy();
}
