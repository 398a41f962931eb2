// Stand-in for the Tuya Home SDK (not served by any registry): what a device reports.
package com.tuya.smart.sdk.api;

public interface IDevListener {
    /** dpStr is a JSON object of data point id to value. */
    void onDpUpdate(String devId, String dpStr);

    void onRemoved(String devId);

    void onStatusChanged(String devId, boolean online);

    void onNetworkStatusChanged(String devId, boolean status);

    void onDevInfoUpdate(String devId);
}
