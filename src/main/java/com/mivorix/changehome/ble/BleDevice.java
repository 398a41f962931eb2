/*
 * Wraps the platform BluetoothDevice of a scanned lock together with a mutable setting-mode flag,
 * and travels in broadcasts as a Parcelable that holds only the address and that flag. Identity
 * rests on the address alone, so equals and hashCode ignore the flag.
 */
package com.mivorix.changehome.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.blelock.sdk.LockDevice;

/**
 * A scanned Bluetooth lock. The same lock (by MAC) equals itself across scans; setting mode means
 * it is not bound yet and can be added.
 */
public class BleDevice implements LockDevice, Parcelable {

    private final BluetoothDevice mDevice;
    private boolean mSettingMode;

    public BleDevice(String mac, boolean settingMode) {
        // getRemoteDevice throws IllegalArgumentException for an address that is not in
        // upper-case, colon-separated form.
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        mSettingMode = settingMode;
    }

    @Override
    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public boolean isSettingMode() {
        return mSettingMode;
    }

    public void setSettingMode(boolean settingMode) {
        mSettingMode = settingMode;
    }

    @Override
    public boolean equals(Object o) {
        // The setting mode is not compared, so a lock seen first in setting mode and later without
        // it still matches and keeps one entry in a set or list.
        return o instanceof BleDevice && mDevice.getAddress().equals(((BleDevice) o).mDevice.getAddress());
    }

    @Override
    public int hashCode() {
        return mDevice.getAddress().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDevice.getAddress());
        // The boolean is written as 1 or 0, and the write order must match the read order in
        // createFromParcel.
        dest.writeInt(mSettingMode ? 1 : 0);
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            // Reads the string and then the int; any value other than 1 gives false.
            return new BleDevice(in.readString(), in.readInt() == 1);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
