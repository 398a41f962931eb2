/*
 * Shows one gateway's name and sub-device count and lets the user add a lock under it or delete
 * it. The gateway's online state starts from the intent extra. It is replaced by the SDK's cached
 * device bean when one exists, and then follows device-status broadcasts caught by a receiver
 * registered in initView and unregistered in onDestroy. Adding a lock is allowed only while online
 * and opens the lock guide with both gateway ids. Deleting is offered only to admins and, once the
 * server confirms, also removes the device through the SDK.
 */
package com.mivorix.changehome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.dialog.DialogUtil;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;
import com.mivorix.changehome.util.string.StringUtil;

public class GatewayDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvAdd;
    private TextView mTvName;
    private TextView mTvSubDeviceCount;
    private Button mBtnDelete;

    /**
     * Only decides whether the delete button is visible; the server still answers non-admins with
     * code 952.
     */
    private boolean mIsAdmin;
    private String mSmartHomeId;
    private String mGatewayId;
    private String mTuyaDeviceId;
    private String mGatewayName;
    private String mSubDeviceCount;

    private ITuyaDevice mTuyaDevice;
    /**
     * Gates the add action. It defaults to true when the caller passed no status extra.
     */
    private boolean mIsTuyaDevOnline;

    /**
     * getIntentData reads every extra back under the same key. subDeviceCount is a string so it
     * can go straight into the text view.
     */
    public static void actionStart(Context context, boolean isAdmin, String smartHomeId,
                                   String gatewayId, String tuyaDeviceId, String gatewayName,
                                   String subDeviceCount, boolean isOnline) {
        Intent intent = new Intent(context, GatewayDetailActivity.class);
        intent.putExtra("key_account_device_admin", isAdmin);
        intent.putExtra("key_smart_home_id", smartHomeId);
        intent.putExtra("key_gateway_id", gatewayId);
        intent.putExtra("key_tuya_device_id", tuyaDeviceId);
        intent.putExtra("key_gateway_name", gatewayName);
        intent.putExtra("key_gateway_sub_device_count", subDeviceCount);
        intent.putExtra("key_tuya_device_status", isOnline);
        context.startActivity(intent);
    }

    @Override
    protected void getIntentData() {
        mIsAdmin = mIntent.getBooleanExtra("key_account_device_admin", false);
        mSmartHomeId = mIntent.getStringExtra("key_smart_home_id");
        mGatewayId = mIntent.getStringExtra("key_gateway_id");
        mTuyaDeviceId = mIntent.getStringExtra("key_tuya_device_id");
        mGatewayName = mIntent.getStringExtra("key_gateway_name");
        mSubDeviceCount = mIntent.getStringExtra("key_gateway_sub_device_count");
        mIsTuyaDevOnline = mIntent.getBooleanExtra("key_tuya_device_status", true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gateway_detail;
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.page_title)).setText(R.string.smart_gateway);

        // The shared title-bar action view is reused as an icon-only add button by clearing its
        // text and setting a left drawable.
        mTvAdd = findView(R.id.page_action);
        mTvAdd.setText("");
        mTvAdd.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.ic_add), null, null, null);

        mTvName = findView(R.id.tv_gateway_detail_name);
        mTvSubDeviceCount = findView(R.id.tv_gateway_detail_device_count);
        mBtnDelete = findView(R.id.btn_gateway_detail_delete);

        mTvName.setText(mGatewayName);
        mTvSubDeviceCount.setText(mSubDeviceCount);
        mBtnDelete.setVisibility(mIsAdmin ? View.VISIBLE : View.GONE);

        // Only used for SDK removal after the server confirms the deletion.
        mTuyaDevice = TuyaHomeSdk.newDeviceInstance(mTuyaDeviceId);

        // Relies on mTuyaDeviceId already being set. When the SDK has a bean for that id, the
        // bean's online flag overrides the intent extra.
        checkTuyaDeviceStatus();
        registerReceiver();
    }

    protected void checkTuyaDeviceStatus() {
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(mTuyaDeviceId);
        if (deviceBean != null) {
            mIsTuyaDevOnline = deviceBean.getIsOnline();
        }
    }

    private void registerReceiver() {
        registerReceiver(mReceiver, getIntentFilter());
    }

    /**
     * Both actions are filtered on the Tuya device id extra, so events about other devices do
     * nothing. A removal closes the screen. A status change updates the online flag, treating a
     * missing extra as online, and shows a toast only when the device went offline.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String tuyaDeviceId = intent.getStringExtra("key_tuya_device_id");

            if (StringUtil.isBlank(action))  return;

            switch (action) {
                case "action_device_removed":
                    if (! StringUtil.isBlank(tuyaDeviceId) && tuyaDeviceId.equals(mTuyaDeviceId)) {
                        toast(R.string.current_device_removed);
                        finish();
                    }
                    break;
                case "action_device_status_changed":
                    if (! StringUtil.isBlank(tuyaDeviceId) && tuyaDeviceId.equals(mTuyaDeviceId)) {
                        mIsTuyaDevOnline = intent.getBooleanExtra("key_tuya_device_status", true);
                        if (! mIsTuyaDevOnline) {
                            toast(R.string.device_offline);
                        }
                    }
                    break;
                default:
            }
        }
    };

    private IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_device_removed");                // 设备已被删除
        intentFilter.addAction("action_device_status_changed");         // 设备在线状态改变
        return intentFilter;
    }

    @Override
    protected void initListener() {
        mTvAdd.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_action:
                // Offline gateways cannot take new sub-devices here, so the guide opens only while
                // the last known state is online.
                if (mIsTuyaDevOnline) {
                    LockAddGuideActivity.actionStart(
                            this, "val_lock_type_zigbee", mGatewayId, mTuyaDeviceId);
                } else {
                    toast(R.string.device_offline);
                }
                break;
            case R.id.btn_gateway_detail_delete:
                // The delete request is sent only after the user confirms; the dialog's cancel
                // button has no listener.
                DialogUtil.showCommonDialog(this, null, getString(R.string.note_delete_gateway),
                        getString(R.string.ok), getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestDeleteGateway();
                            }
                        }, null);
                break;
            default:
        }
    }

    /**
     * Sent as a GET with the account token and the server's gateway id. On 200 the server has
     * removed the gateway, so the SDK copy is removed too and the screen closes without waiting
     * for the SDK result. Codes 951, 952 and 953 map to their own messages; any other code, a
     * network failure or an error shows a generic failure toast.
     */
    private void requestDeleteGateway() {
        RestClient.builder()
                .url("tuya/gateway/delete")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("id", mGatewayId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("TUYA_GATEWAY_DELETE", response);
                        JSONObject respJo = JSON.parseObject(response);
                        int respCode = respJo.getInteger("code");
                        if (respCode == 200) {
                            tuyaSdkRemoveDevice();
                            finish();
                        } else if (respCode == 951) {
                            toast(R.string.note_gateway_deleted);
                        } else if (respCode == 952) {
                            toast(R.string.note_only_admin_can_operate);
                        } else if (respCode == 953) {
                            toast(R.string.note_gateway_binded_cannot_delete);
                        } else {
                            toastFail();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        toastFail();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        toastFail();
                    }
                })
                .build()
                .get();
    }

    /**
     * The result is only logged. The server deletion has already succeeded by this point, so an
     * SDK failure is never shown to the user.
     */
    private void tuyaSdkRemoveDevice() {
        mTuyaDevice.removeDevice(new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                PeachLogger.e("tuyaSDK delete gateway fail", "code: " + code + ", error: " + error);
            }

            @Override
            public void onSuccess() {
                PeachLogger.d("tuyaSDK delete gateway success");
            }
        });
    }

    /**
     * Unregisters the receiver that initView registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
}
