/*
 * Shows a guide for adding a lock. The lock type in the intent picks the image, the text and the
 * button label. The button then routes to the matching next step: a BLE scan, Wi-Fi credential
 * entry, or adding a sub-device through a gateway. The gateway id and Tuya device id are passed on
 * only for the zigbee type.
 */
package com.mivorix.changehome.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.util.bluetooth.BluetoothUtil;
import com.mivorix.changehome.util.net.NetworkUtil;

public class LockAddGuideActivity extends BaseActivity {
    private String mLockType;
    private ImageView mIv;
    private TextView mTv;
    private Button mBtn;
    private String mGatewayId;
    private String mTuyaDeviceId;

    /**
     * gatewayId and tuyaDeviceId are read only for the zigbee type, so other types may pass any
     * value.
     */
    public static void actionStart(Context context, String lockType, String gatewayId, String tuyaDeviceId) {
        Intent intent = new Intent(context, LockAddGuideActivity.class);
        intent.putExtra("key_lock_type",lockType);
        intent.putExtra("key_gateway_id",gatewayId);
        intent.putExtra("key_tuya_device_id",tuyaDeviceId);
        context.startActivity(intent);
    }

    @Override
    protected void getIntentData() {
        mLockType = mIntent.getStringExtra("key_lock_type");
        mGatewayId = mIntent.getStringExtra("key_gateway_id");
        mTuyaDeviceId = mIntent.getStringExtra("key_tuya_device_id");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_add_guide;
    }

    @Override
    protected void initView() {
        ((TextView)findView(R.id.page_title)).setText(R.string.add_lock);
        findView(R.id.page_action).setVisibility(View.GONE);
        mIv = findView(R.id.iv_lock_add_guide);
        mTv = findView(R.id.tv_lock_add_guide);
        mBtn = findView(R.id.btn_lock_add_guide);
        // A type other than the three known values leaves the layout's default image, text and
        // label in place.
        if ("val_lock_type_bluetooth".equals(mLockType)) {
            mIv.setImageResource(R.drawable.ic_bluetooth_big);
            mTv.setText(R.string.note_lock_add_guide_bluetooth);
            mBtn.setText(R.string.next_step);
        } else if ("val_lock_type_wifi".equals(mLockType)) {
            mIv.setImageResource(R.drawable.ic_wifi_big);
            mTv.setText(R.string.note_lock_add_guide_wifi);
            mBtn.setText(R.string.confirm_indicator_shining);
        } else if ("val_lock_type_zigbee".equals(mLockType)) {
            mIv.setImageResource(R.drawable.ic_smart_lock_big);
            mTv.setText(R.string.note_lock_add_guide_zigbee);
            mBtn.setText(R.string.confirm_action_on_lock);
        }
    }

    @Override
    protected void initListener() {
        // With an unknown lock type the click does nothing.
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("val_lock_type_bluetooth".equals(mLockType)){
                    // Bluetooth is checked before the network, so when both are missing only the
                    // Bluetooth prompt shows.
                    if (!BluetoothUtil.isBleEnabled()) {
                        toast(R.string.enable_bluetooth);
                    } else if (!NetworkUtil.isNetConnected(LockAddGuideActivity.this)) {
                        toast(R.string.note_network_error);
                    } else {
                        goToNewActivity(BleDeviceScanActivity.class);
                    }
                } else if ("val_lock_type_wifi".equals(mLockType)){
                    // The Wi-Fi path carries no extras, because the credential screen starts the
                    // connection itself.
                    goToNewActivity(LockAddNetConfigActivity.class);
                } else if ("val_lock_type_zigbee".equals(mLockType)){
                    GatewayAddSubDeviceActivity.actionStart(LockAddGuideActivity.this,mGatewayId,mTuyaDeviceId);
                }
            }
        });
    }
}
