package com.mivorix.changehome.util.bluetooth;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtil {

    /**
     * False when the phone has no Bluetooth or it is switched off.
     */
    public static boolean isBleEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
