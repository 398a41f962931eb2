/*
 * Shows a grid of the device types the app can add and sends a tap to the matching setup flow.
 * initView fills mActions with three entries in a fixed order and gives the same list to the
 * adapter, so a tapped position indexes mActions directly. Bluetooth and Wi-Fi locks both go to
 * LockAddGuideActivity with their type string, and the gateway opens GatewayAddGuideActivity.
 */
package com.mivorix.changehome.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.adapter.DeviceTypeAdapter;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.entity.DeviceAction;
import com.mivorix.changehome.ui.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class DeviceAddTypeActivity extends BaseActivity {
    
    private MyGridView mGridView;
    private List<DeviceAction> mActions;
    private DeviceTypeAdapter mAdapter;
    
    /**
     * The list is created in the constructor so it already exists when initView adds entries.
     */
    public DeviceAddTypeActivity() { mActions = new ArrayList<>(); }
    
    @Override
    protected void initView() {
        ((TextView) findView(R.id.page_title)).setText(R.string.device_list);
        findView(R.id.page_action).setVisibility(View.GONE);
        
        // The order of these adds is the grid order: position 0 is the Bluetooth lock, 1 the smart
        // gateway and 2 the Wi-Fi lock.
        mActions.add(new DeviceAction(DeviceAction.DeviceType.BLUETOOTH_LOCK,
                R.drawable.ic_bluetooth_big, R.string.bluetooth_lock));
        mActions.add(new DeviceAction(DeviceAction.DeviceType.SMART_GATEWAY,
                R.drawable.ic_smart_gateway_big, R.string.smart_gateway));
        mActions.add(new DeviceAction(DeviceAction.DeviceType.WIFI_LOCK,
                R.drawable.ic_wifi_big, R.string.wifi_lock));

        mGridView = findView(R.id.gv_device_add_list);
        mAdapter = new DeviceTypeAdapter(this, mActions);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceAction deviceAction = mActions.get(position);
                // Only these three types are added to mActions, so the default branch never does
                // anything.
                switch (deviceAction.getDeviceType()) {
                    case BLUETOOTH_LOCK:
                        // The type string passed here matches the lock values that
                        // DeviceAddNameBindHomeActivity checks when picking its endpoint.
                        LockAddGuideActivity.actionStart(DeviceAddTypeActivity.this,
                                "val_lock_type_bluetooth", null, null);
                        break;
                    case SMART_GATEWAY:
                        goToNewActivity(GatewayAddGuideActivity.class);
                        break;
                    case WIFI_LOCK:
                        LockAddGuideActivity.actionStart(DeviceAddTypeActivity.this,
                                "val_lock_type_wifi", null, null);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_add_type;
    }
}
