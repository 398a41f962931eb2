/*
 * Carries one device category together with two int values named as icon and title resource ids.
 * The no-argument constructor leaves the category null and both ints 0. The three-argument one
 * sets all three at once, and each setter replaces one value without checks.
 */
package com.mivorix.changehome.entity;

public class DeviceAction {

    private DeviceType deviceType;
    private int iconResInt;
    private int titleResInt;

    public DeviceAction() {
    }

    public DeviceAction(DeviceType deviceType, int iconResInt, int titleResInt) {
        this.deviceType = deviceType;
        this.iconResInt = iconResInt;
        this.titleResInt = titleResInt;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public int getIconResInt() {
        return iconResInt;
    }

    public void setIconResInt(int iconResInt) {
        this.iconResInt = iconResInt;
    }

    public int getTitleResInt() {
        return titleResInt;
    }

    public void setTitleResInt(int titleResInt) {
        this.titleResInt = titleResInt;
    }

    /**
     * Prints the two ints as raw numbers, not as resolved text.
     */
    @Override
    public String toString() {
        return "DeviceAction{" +
                "deviceType=" + deviceType +
                ", iconResInt=" + iconResInt +
                ", titleResInt=" + titleResInt +
                '}';
    }

    /**
     * Reordering these constants changes their ordinal() values and the order that values()
     * returns.
     */
    public enum DeviceType {
        /** 智能锁 */
        SMART_LOCK,
        /** G网关 */
        SMART_GATEWAY,
        /** 蓝牙锁 */
        BLUETOOTH_LOCK,
        /** WIFI锁 */
        WIFI_LOCK
    }
}
