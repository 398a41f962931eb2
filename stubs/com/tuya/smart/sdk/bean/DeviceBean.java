// Stand-in for the Tuya Home SDK (not served by any registry): a device paired to a home.
package com.tuya.smart.sdk.bean;

public class DeviceBean {
    private final String mDevId;
    private final String mName;
    private final String mLocalKey;
    private final String mProductId;
    private final String mUuid;
    private final long mHomeId;
    private volatile boolean mIsOnline = true;

    public DeviceBean(String devId, String name, String localKey, String productId, String uuid, long homeId) {
        mDevId = devId;
        mName = name;
        mLocalKey = localKey;
        mProductId = productId;
        mUuid = uuid;
        mHomeId = homeId;
    }

    public String getDevId() {
        return mDevId;
    }

    public String getName() {
        return mName;
    }

    public String getLocalKey() {
        return mLocalKey;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getUuid() {
        return mUuid;
    }

    public long getHomeId() {
        return mHomeId;
    }

    public boolean getIsOnline() {
        return mIsOnline;
    }

    public void setIsOnline(boolean online) {
        mIsOnline = online;
    }

    @Override
    public String toString() {
        return "DeviceBean{" + mDevId + ", " + mName + ", online=" + mIsOnline + "}";
    }
}
