// Stand-in for the Tuya Home SDK (not served by any registry): a home and the devices in it.
package com.tuya.smart.home.sdk.bean;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

public class HomeBean {
    private final long mHomeId;
    private final List<DeviceBean> mDeviceList;

    public HomeBean(long homeId, List<DeviceBean> deviceList) {
        mHomeId = homeId;
        mDeviceList = deviceList;
    }

    public long getHomeId() {
        return mHomeId;
    }

    public List<DeviceBean> getDeviceList() {
        return mDeviceList;
    }
}
