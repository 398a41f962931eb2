// Stand-in for the Bluetooth lock SDK and the lock it talks to (a device; no registry serves it):
// the type of a scanned lock that connect(LockDevice) takes; the app's scan result implements it.
package com.blelock.sdk;

import android.bluetooth.BluetoothDevice;

public interface LockDevice {

    BluetoothDevice getDevice();
}
