/*
 * Lists nearby BLE devices found by a scan and starts a connection to the one the user taps. A
 * broadcast receiver registered in initView passes each device carried by an ACTION_BLE_DEVICE
 * broadcast to the list adapter. onResume asks for coarse location permission and starts the scan
 * through the shared MyApplication.sPPLOCK only when it is granted; a denial closes the screen.
 * Tapping a row checks Bluetooth and network, sets the shared bleSession operation to INIT_LOCK,
 * then connects. onDestroy stops the scan and unregisters the receiver registered in initView.
 */
package com.mivorix.changehome.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.RequiresPermission;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.adapter.BleDeviceListAdapter;
import com.mivorix.changehome.app.MyApplication;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.ble.BleDevice;
import com.mivorix.changehome.entity.Operation;
import com.mivorix.changehome.permission.PermissionListener;
import com.mivorix.changehome.util.bluetooth.BluetoothUtil;
import com.mivorix.changehome.util.net.NetworkUtil;

import java.util.List;

public class BleDeviceScanActivity extends BaseActivity {
   
    private ListView mListView;
    private BleDeviceListAdapter mAdapter;
    
    /**
     * Kept in a field so the same instance is passed to both registerReceiver and
     * unregisterReceiver.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_BLE_DEVICE is acted on; the disconnected action in the filter also
            // reaches this method but falls through with no effect.
            if ("com.mivorix.changehome.ACTION_BLE_DEVICE".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The device arrives as a Parcelable under the "DEVICE" extra; a broadcast
                    // without extras is skipped.
                    BleDevice device = bundle.getParcelable("DEVICE");
                    mAdapter.updateDevice(device);
                }
            }
        }
    };
    
    @Override
    protected void initView() {
        mListView = findViewById(R.id.lv_ble_device_scan);
        mAdapter = new BleDeviceListAdapter(this);
        mListView.setAdapter(mAdapter);
        
        // Registered here and unregistered in onDestroy, so broadcasts reach the adapter for the
        // whole life of the screen.
        registerReceiver(mReceiver, getIntentFilter());
    }

    private IntentFilter getIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mivorix.changehome.ACTION_BLE_DEVICE");
        intentFilter.addAction("com.mivorix.changehome.ACTION_BLE_DISCONNECTED");
        return intentFilter;
    }
    
    @Override
    protected void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                
                // Bluetooth is checked first, then the network; only when both pass is a
                // connection attempted.
                if (!BluetoothUtil.isBleEnabled()) {
                    toast(R.string.enable_bluetooth);
                } else if (!NetworkUtil.isNetConnected(BleDeviceScanActivity.this)) {
                    toast(R.string.note_network_error);
                } else {
                    // Set before connect is called, so the shared session already carries
                    // INIT_LOCK when the connection begins.
                    MyApplication.bleSession.setOperation(Operation.INIT_LOCK);
                    
                    // getItem returns Object, hence the cast; the position comes straight from the
                    // tapped row.
                    BleDevice bleDevice = (BleDevice) mAdapter.getItem(position);
                    MyApplication.sPPLOCK.connect(bleDevice);

                    // Shown after the connect call is issued; nothing in this method hides it.
                    showLoading();
                }

            }
        });
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH)
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen requests the permission again and
        // restarts the scan.
        requestRuntimePermissions(new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, new PermissionListener() {
            @Override
            public void onGranted() {
                startScan();
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                // A denial shows a note and finishes the activity rather than leaving an empty
                // list.
                toast(R.string.note_permission_scan_locks);
                BleDeviceScanActivity.this.finish();
            }
        });
    }

    private void startScan() { MyApplication.sPPLOCK.startScan(); }

    private void stopScan() {
        MyApplication.sPPLOCK.stopScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scan that onResume started through the shared sPPLOCK object.
        stopScan();

        unregisterReceiver(mReceiver);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ble_device_scan;
    }
}
