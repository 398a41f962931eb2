/*
 * Shows the devices of the currently chosen home in a grid, with a home picker above it and
 * pull-to-refresh. Loading always runs in a chain: requestHomeOptionList fetches the homes, then
 * initHomeOptionPicker settles mCurrentHomeIndex and rebuilds the picker. Next, refreshHomeAndDev
 * copies the chosen home's id and admin flag into fields, and requestDeviceList refills
 * mDeviceList, which the grid adapter shares. Broadcasts about added, removed or changed devices
 * trigger a quiet reload of the device list. Taps open a lock or gateway detail screen by device
 * type. Long presses let home admins delete a device on the server, and Bluetooth locks are first
 * deleted over the shared BLE session, whose callbacks then call the server delete.
 */
package com.mivorix.changehome.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.mivorix.changehome.R;
import com.mivorix.changehome.activity.DeviceAddTypeActivity;
import com.mivorix.changehome.activity.GatewayDetailActivity;
import com.mivorix.changehome.activity.LockDetailActivity;
import com.mivorix.changehome.adapter.DeviceListAdapter;
import com.mivorix.changehome.app.MyApplication;
import com.mivorix.changehome.base.BaseFragment;
import com.mivorix.changehome.entity.Operation;
import com.mivorix.changehome.entity.SmartDevice;
import com.mivorix.changehome.entity.SmartHome;
import com.mivorix.changehome.lock.ILockDeleteLock;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.ui.MyGridView;
import com.mivorix.changehome.ui.loader.LoaderStyle;
import com.mivorix.changehome.util.bluetooth.BluetoothUtil;
import com.mivorix.changehome.util.dialog.DialogUtil;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.net.NetworkUtil;
import com.mivorix.changehome.util.storage.PeachPreference;
import com.mivorix.changehome.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * <p>
 * Comment: 首页 -> 设备
 */

public class MainDeviceFragment extends BaseFragment {

    /**
     * The same list instance is handed to the adapter in initView, so it is cleared, refilled and
     * trimmed in place, never replaced. Grid positions from click and long-click listeners index
     * straight into it.
     */
    private List<SmartDevice> mDeviceList = new ArrayList<>();
    private DeviceListAdapter mAdapter;

    /**
     * Null until the first home load completes, so a tap on the home title before then does
     * nothing. It is rebuilt on every home load, so its options always follow the current
     * mHomeList.
     */
    private OptionsPickerView mHomePicker;
    /**
     * Holds only the placeholder home when the server returns no homes or the first request fails.
     * A later non-200 or failed load leaves whatever homes were here before.
     */
    private List<SmartHome> mHomeList = new ArrayList<>();


    private TextView mTvCurrentHome;
    private ImageView mIvAdd;
    private LinearLayout mLlNoData;
    private MyGridView mGridView;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Set together with mSelectedHomeId by updateHomeParams. While true, the next
     * initHomeOptionPicker moves the selection to the home whose id equals mSelectedHomeId; a
     * blank mSelectedHomeId matches the placeholder home, whose id is null.
     */
    private boolean mShowSelectedHome;
    private String mSelectedHomeId;

    //当前选中的家庭的ID
    private String mCurrentHomeId;
    //当前选中的家庭是否是家庭管理员
    private boolean mIsHomeAdmin = true;
    /**
     * Position in mHomeList of the shown home, kept across reloads so the same row stays selected.
     * It is reset to 0 when a reload leaves the list shorter than this index.
     */
    private int mCurrentHomeIndex = 0;
    /**
     * Tracks one BLE delete attempt. It is set false before the callbacks are installed, and set
     * true by onSuccess or onFail, so onFinish prompts the user only when neither of them ran.
     */
    private boolean mIsDeleteCallbackCalled;

    /**
     * Registered on the holding activity from initView and unregistered in onDestroy. It receives
     * the three actions listed in getIntentFilter, and the device id for each comes in the
     * "key_tuya_device_id" extra.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String deviceId = intent.getStringExtra("key_tuya_device_id");
            if (!StringUtil.isBlank(action)) {
                boolean refresh = false;
                switch (action) {
                    //有设备加入当前家庭
                    case "action_device_added":
                        refresh = true;
                        break;
                    //有设备从当前家庭中删除
                    case "action_device_removed":
                        // A removal with no device id cannot be matched, so it always reloads.
                        // With an id, it reloads only if that device is in the shown list. For
                        // example, the removal of a device that belongs to another home is
                        // ignored.
                        if (StringUtil.isBlank(deviceId)) {
                            refresh = true;
                        } else {
                            for (SmartDevice device : mDeviceList) {
                                if (deviceId.equals(device.getTuyaDeviceId())) {
                                    refresh = true;
                                }
                            }
                        }
                        break;
                    case "action_device_status_changed":
                        // Sets the online flag on the matching device and redraws the grid at
                        // once, before the reload arrives. A missing status extra counts as
                        // online. A blank id matches no device, so nothing is reloaded.
                        for (SmartDevice device : mDeviceList) {
                            if (!StringUtil.isBlank(deviceId) && deviceId.equals(device.getTuyaDeviceId())) {
                                device.setOnline(intent.getBooleanExtra("key_tuya_device_status",
                                        true));
                                mAdapter.notifyDataSetChanged();
                                refresh = true;
                            }
                        }
                        break;
                }
                // Broadcast-driven reloads pass false so no loading indicator appears for changes
                // the user did not start.
                if (refresh) {
                    requestDeviceList(false);
                }
            }
        }
    };

    /**
     * Reloads the homes rather than only the devices, because the requested selection is applied
     * inside initHomeOptionPicker during that load.
     */
    public void updateHomeParams(boolean showSelected, String selectedHomeId) {
        mShowSelectedHome = showSelected;
        mSelectedHomeId = selectedHomeId;
        requestHomeOptionList(false);
    }

    /**
     * Each time the fragment becomes visible the home list is fetched again, and that chain also
     * reloads the devices, so changes made on other screens show up.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            requestHomeOptionList(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_device;
    }

    @Override
    protected void initView() {
        mTvCurrentHome = findView(R.id.tv_main_smart_home);
        mIvAdd = findView(R.id.iv_main_device_add);
        mLlNoData = findView(R.id.layout_no_data);
        mGridView = findView(R.id.gv_main_device_list);
        mAdapter = new DeviceListAdapter(getHoldingActivity(), mDeviceList);
        mGridView.setAdapter(mAdapter);
        mRefreshLayout = findView(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // Pull-to-refresh reloads homes and then devices, and forwards true so the device request
        // shows its loader. The spinner is cleared when the home request succeeds, and otherwise
        // when the device request ends.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        requestHomeOptionList(true);
                    }
                });
            }
        });
        // Registration happens once the views exist, because onReceive touches mAdapter, which is
        // created just above.
        registerReceiver();
    }

    /**
     * Skipped when there is no holding activity. onDestroy makes the same check before it
     * unregisters.
     */
    private void registerReceiver() {
        if (getHoldingActivity() != null) {
            getHoldingActivity().registerReceiver(mReceiver, getIntentFilter());
        }
    }

    private IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_device_added");
        filter.addAction("action_device_removed");
        filter.addAction("action_device_status_changed");
        return filter;
    }

    @Override
    protected void initListener() {
        mTvCurrentHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the picker is built once the home list has loaded
                if (mHomePicker != null) {
                    mHomePicker.show();
                }
            }
        });

        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNewActivity(DeviceAddTypeActivity.class);
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because the adapter is backed by mDeviceList itself, so grid position and
                // list index agree.
                SmartDevice device = mDeviceList.get(position);
                Integer deviceType = device.getDeviceType();
                //未指定类型时按门锁处理
                switch (deviceType == null ? 1 : deviceType) {
                    // Type 1, or a null type, is a lock. All three lock channels pass the same
                    // home, device id, name, Tuya id and online flag, and only the type string
                    // differs.
                    case 1: {
                        //门锁
                        String lockInitType = device.getLockInitType();
                        // The init type picks the lock channel: "B" Bluetooth, "W" Wi-Fi, "Z"
                        // Zigbee. Other values, or none, open nothing.
                        switch (lockInitType == null ? "" : lockInitType) {
                            case "B":
                                LockDetailActivity.actionStart(getHoldingActivity(), "val_lock_type_bluetooth",
                                        mCurrentHomeId, device.getId(), device.getName(), device.getTuyaDeviceId(),
                                        device.isOnline());
                                break;
                            case "W":
                                LockDetailActivity.actionStart(getHoldingActivity(), "val_lock_type_wifi",
                                        mCurrentHomeId, device.getId(), device.getName(), device.getTuyaDeviceId(),
                                        device.isOnline());
                                break;
                            case "Z":
                                LockDetailActivity.actionStart(getHoldingActivity(), "val_lock_type_zigbee",
                                        mCurrentHomeId, device.getId(), device.getName(), device.getTuyaDeviceId(),
                                        device.isOnline());
                                break;
                        }
                        break;
                    }
                    // Type 2 is a gateway, and the current home's admin flag is passed along to
                    // its detail screen. Any other type value opens nothing.
                    case 2: {
                        //网关
                        GatewayDetailActivity.actionStart(getHoldingActivity(), mIsHomeAdmin, mCurrentHomeId, device.getId(),
                                device.getTuyaDeviceId(), device.getName(), device.getExField1(), device.isOnline());
                        break;
                    }
                }
            }
        });

        // Always returns true, so the long press is consumed and no item click follows, even for
        // non-admins, for whom nothing else happens.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                //家庭管理员才能删除
                if (mIsHomeAdmin) {
                    // Declared final so the dialog callback can read the device and position
                    // captured at the moment of the long press.
                    final SmartDevice device = mDeviceList.get(position);
                    Integer deviceType = device.getDeviceType();
                    //未指定类型时按门锁处理
                    switch (deviceType == null ? 1 : deviceType) {
                        case 1: {
                            //门锁
                            DialogUtil.showCommonDialog(getHoldingActivity(), null,
                                    getString(R.string.note_delete_lock), getString(R.string.ok),
                                    getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Locks set up over Bluetooth ("B") are deleted on the
                                            // lock first, with exField2 passed as the lock MAC.
                                            // Other locks go straight to the server with
                                            // isTuyaLock true, so the Tuya SDK record is removed
                                            // as well.
                                            if ("B".equals(device.getLockInitType())) {
                                                sdkDeleteLock(device.getId(), device.getExField2(), position);
                                            } else {
                                                requestDeleteLock(true, device.getId(), device.getTuyaDeviceId(), position);
                                            }
                                        }
                                    }, null);
                            break;
                        }
                        case 2: {
                            DialogUtil.showCommonDialog(getHoldingActivity(), null,
                                    getString(R.string.note_delete_gateway), getString(R.string.ok),
                                    getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Gateways are deleted on the server only. Its success
                                            // handler also removes the Tuya SDK record.
                                            requestDeleteGateway(device.getId(), device.getTuyaDeviceId(), position);
                                        }
                                    }, null);
                            break;
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Checks run in order, Bluetooth first and then network, and each failing check only shows a
     * toast. When the lock at lockMac is already connected, the callback is installed before
     * deleteLock is sent, so no result is missed. Otherwise a connection is opened and the same
     * callback is installed with the DELETE_LOCK operation.
     */
    private void sdkDeleteLock(String lockId, String lockMac, int position) {
        if (!BluetoothUtil.isBleEnabled()) {
            toast(R.string.enable_bluetooth);
        } else if (!NetworkUtil.isNetConnected(getHoldingActivity())) {
            toast(R.string.note_network_error);
        } else {
            // The loading indicator shown here is stopped by whichever session callback handles
            // the result first.
            showLoading();
            if (MyApplication.sPPLOCK.isConnected(lockMac)) {
                setDeleteLockCallback(lockId, position);
                MyApplication.sPPLOCK.deleteLock(PeachPreference.getAccountToken(), lockId);
            } else {
                MyApplication.sPPLOCK.connect(lockMac);
                setDeleteLockCallback(lockId, position);
            }
        }
    }

    /**
     * Installs the handler on the shared bleSession and sets DELETE_LOCK as its operation. Each
     * callback posts its work to the UI thread because it touches views and the
     * mIsDeleteCallbackCalled flag read there.
     */
    private void setDeleteLockCallback(final String lockId, final int position) {
        mIsDeleteCallbackCalled = false;
        MyApplication.bleSession.setOperation(Operation.DELETE_LOCK);
        MyApplication.bleSession.setILockDeleteLock(new ILockDeleteLock() {
            @Override
            public void onSuccess() {
                getHoldingActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsDeleteCallbackCalled = true;
                        stopLoading();
                        // Once the lock confirms, the server record is deleted with isTuyaLock
                        // false and a null Tuya id, so tuyaSdkRemoveDevice is not called.
                        requestDeleteLock(false, lockId, null, position);
                    }
                });
            }

            @Override
            public void onFail() {
                getHoldingActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsDeleteCallbackCalled = true;
                        stopLoading();
                        toast(R.string.onte_make_sure_lock_nearby);
                    }
                });
            }

            // If the session finishes without success or failure having run, the loading indicator
            // is stopped and a confirmation dialog is shown. Confirming it deletes the server
            // record through the same requestDeleteLock call that onSuccess uses.
            @Override
            public void onFinish() {
                getHoldingActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsDeleteCallbackCalled) {
                            mIsDeleteCallbackCalled = true;
                            stopLoading();
                            DialogUtil.showCommonDialog(getHoldingActivity(), null,
                                    getString(R.string.onte_lock_reset_still_delete), getString(R.string.delete),
                                    getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestDeleteLock(false, lockId, null, position);
                                        }
                                    }, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes the device from the Tuya SDK's records. Both callbacks are empty, so the local list
     * change that follows never waits on this result.
     */
    private void tuyaSdkRemoveDevice(final String tuyaDeviceId) {
        TuyaHomeSdk.newDeviceInstance(tuyaDeviceId).removeDevice(new IResultCallback() {
            @Override
            public void onError(String code, String error) {}
            @Override
            public void onSuccess() {}
        });
    }

    /**
     * Sends a GET with the account token and gateway id while showing the holding activity's
     * loader. On code 200 the Tuya record and the local row are removed and the list is reloaded.
     * Codes 951, 952 and 953 each show their own toast, and any other code, failure or error shows
     * the generic failure toast.
     */
    private void requestDeleteGateway(String id, final String tuyaDeviceId, final int position) {
        RestClient.builder()
                .url("tuya/gateway/delete")
                .loader(getHoldingActivity())
                .params("token", PeachPreference.getAccountToken())
                .params("id", id)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("TUYA_GATEWAY_DELETE", response);
                        JSONObject json = JSON.parseObject(response);
                        int code = json.getInteger("code");
                        if (code == 200) {
                            //删除涂鸦数据库数据
                            tuyaSdkRemoveDevice(tuyaDeviceId);
                            //删除本地列表数据
                            mDeviceList.remove(position);
                            mAdapter.notifyDataSetChanged();
                            // A quiet reload after removing the row locally, so the grid matches
                            // the server's list for the current home.
                            requestDeviceList(false);
                            // Shows the empty layout when the removed gateway was the last row.
                            // The reload above may change this again when it returns.
                            if (mDeviceList.isEmpty()) {
                                mLlNoData.setVisibility(View.VISIBLE);
                            }
                        } else if (code == 951) {
                            toast(R.string.note_gateway_deleted);
                        } else if (code == 952) {
                            toast(R.string.note_only_admin_can_operate);
                        } else if (code == 953) {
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
     * Sends a POST with token and lockId. isTuyaLock chooses whether the Tuya SDK record is
     * removed too: it is true from the direct long-press path and false after a BLE delete. Result
     * codes 951 and 952 show specific toasts, and everything else that is not 200 shows the
     * generic failure toast.
     */
    private void requestDeleteLock(final boolean isTuyaLock, String id, final String tuyaDeviceId, final int position) {
        RestClient.builder()
                .url("door/lock/delete")
                .loader(getHoldingActivity())
                .params("token", PeachPreference.getAccountToken())
                .params("lockId", id)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("DEVICE_DELETE", response);
                        JSONObject json = JSON.parseObject(response);
                        int code = json.getInteger("code");
                        if (code == 200) {
                            //删除涂鸦数据库数据
                            if (isTuyaLock) {
                                tuyaSdkRemoveDevice(tuyaDeviceId);
                            }
                            //删除本地列表数据
                            mDeviceList.remove(position);
                            mAdapter.notifyDataSetChanged();
                            if (mDeviceList.isEmpty()) {
                                mLlNoData.setVisibility(View.VISIBLE);
                            }
                        } else if (code == 951) {
                            toast(R.string.note_lock_deleted);
                        } else if (code == 952) {
                            toast(R.string.note_only_admin_can_operate);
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
                .post();
    }

    //获取设备列表
    private void requestDeviceList(boolean showLoader) {
        // Holds only the optional home id. It is merged with the token by the builder's second
        // params call.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        // The placeholder home has a null id, so for it no mivorixHomeId is sent at all.
        if (!StringUtil.isBlank(mCurrentHomeId)) {
            params.put("mivorixHomeId", mCurrentHomeId);
        }
        RestClient.builder()
                .url("main/device/list")
                .loader(getHoldingActivity(), showLoader ? LoaderStyle.BallSpinFadeLoaderIndicator : null)
                .params("token", PeachPreference.getAccountToken())
                .params(params)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The refresh spinner is cleared on every outcome, including failure and
                        // error, so pull-to-refresh never stays spinning after this request.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        PeachLogger.d("DEVICE_LIST", response);
                        JSONObject json = JSON.parseObject(response);
                        int code = json.getInteger("code");
                        if (code == 200) {
                            JSONArray deviceArray = json.getJSONArray("data");
                            // The list is cleared only on code 200. On any other code the previous
                            // devices stay in the grid while the no-data layout is shown over
                            // them.
                            mDeviceList.clear();
                            if (deviceArray == null || deviceArray.isEmpty()) {
                                mLlNoData.setVisibility(View.VISIBLE);
                            } else {
                                mLlNoData.setVisibility(View.GONE);
                                for (int i = 0, size = deviceArray.size(); i < size; i++) {
                                    JSONObject obj = deviceArray.getJSONObject(i);
                                    SmartDevice device = new SmartDevice();
                                    device.setId(obj.getString("id"));
                                    device.setName(obj.getString("name"));
                                    device.setImg(obj.getString("img"));
                                    device.setModelName(obj.getString("modelName"));
                                    device.setExField1(obj.getString("exField1"));
                                    device.setExField2(obj.getString("exField2"));
                                    device.setDeviceType(obj.getInteger("deviceType"));
                                    device.setLockInitType(obj.getString("lockInitType"));
                                    String tuyaDeviceId = obj.getString("tuyaDeviceId");
                                    device.setTuyaDeviceId(tuyaDeviceId);
                                    //是否在线，不影响设备添加
                                    if (!StringUtil.isBlank(tuyaDeviceId)) {
                                        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(tuyaDeviceId);
                                        if (deviceBean != null) {
                                            device.setOnline(deviceBean.getIsOnline());
                                        }
                                    }
                                    mDeviceList.add(device);
                                }
                            }
                            // Called on both 200 branches, so an empty response also empties the
                            // grid.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mLlNoData.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        mLlNoData.setVisibility(View.VISIBLE);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        mLlNoData.setVisibility(View.VISIBLE);
                    }
                })
                .build()
                .get();
    }

    /**
     * This request shows no loader of its own; isShowLoader is only forwarded to the device
     * request. Success, failure and error all call initHomeOptionPicker, so a device request
     * always follows, even when the homes fail to load.
     */
    private void requestHomeOptionList(final boolean isShowLoader) {
        RestClient.builder()
                .url("main/mivorix_home/option/get")
                .params("token", PeachPreference.getAccountToken())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        PeachLogger.d("SMART_HOME_LIST_OPTION", response);
                        JSONObject json = JSON.parseObject(response);
                        int code = json.getInteger("code");
                        if (code == 200) {
                            JSONArray homeArray = json.getJSONArray("data");
                            // Cleared only on code 200. A non-200 response keeps the previous
                            // homes, and initHomeOptionPicker adds the placeholder only if the
                            // list is still empty.
                            mHomeList.clear();
                            if (!(homeArray == null || homeArray.isEmpty())) {
                                for (int i = 0, size = homeArray.size(); i < size; i++) {
                                    JSONObject obj = homeArray.getJSONObject(i);
                                    SmartHome home = new SmartHome();
                                    home.setId(obj.getString("id"));
                                    home.setName(obj.getString("name"));
                                    home.setCreator(obj.getBoolean("isCreator"));
                                    home.setAdmin(obj.getBoolean("isAdmin"));
                                    mHomeList.add(home);
                                }
                            }
                        }
                        initHomeOptionPicker(isShowLoader);

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        initHomeOptionPicker(isShowLoader);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        initHomeOptionPicker(isShowLoader);
                    }
                })
                .build()
                .get();
    }

    /**
     * Copies the chosen home's name, id and admin flag into the title and fields that the click,
     * long-click and delete paths read. Then it loads that home's devices.
     */
    private void refreshHomeAndDev(boolean isShowLoader) {
        // mCurrentHomeIndex must be a valid index into mHomeList. initHomeOptionPicker makes sure
        // the list holds at least one entry and the index is within it before calling this.
        SmartHome currentHome = mHomeList.get(mCurrentHomeIndex);
        mTvCurrentHome.setText(currentHome.getName());
        mCurrentHomeId = currentHome.getId();
        mIsHomeAdmin = currentHome.isAdmin();
        requestDeviceList(isShowLoader);
    }

    /**
     * Settles the index before it is used. For example, with three homes and a saved index of 5,
     * the index drops to 0. With mShowSelectedHome set and mSelectedHomeId equal to the second
     * home's id, the index becomes 1.
     */
    private void initHomeOptionPicker(final boolean isShowLoader) {
        if (mHomeList == null || mHomeList.isEmpty()) {
            mHomeList = new ArrayList<>();
            // The placeholder home has a null id, so requestDeviceList sends no home id for it.
            mHomeList.add(new SmartHome(null, getString(R.string.other), true, true, 0));
            mCurrentHomeIndex = 0;
        } else if (mCurrentHomeIndex >= mHomeList.size()) {
            mCurrentHomeIndex = 0;
        }
        List<String> homeNames = new ArrayList<>();
        for (int i = 0; i < mHomeList.size(); i++) {
            SmartHome smartHome = mHomeList.get(i);
            homeNames.add(smartHome.getName());
            //显示选中的家庭
            if (mShowSelectedHome) {
                // A match needs either both ids blank or both equal. If several homes match, the
                // last one wins, because the loop runs to the end.
                if ((StringUtil.isBlank(mSelectedHomeId) && StringUtil.isBlank(smartHome.getId()))
                        || (!StringUtil.isBlank(mSelectedHomeId)
                        && mSelectedHomeId.equals(smartHome.getId()))) {
                    mCurrentHomeIndex = i;
                }
            }
        }
        // A selection requested through updateHomeParams is applied during one home load only.
        mShowSelectedHome = false;
        // The home fields and the device request are set before the picker is rebuilt, so the grid
        // loads even if the user never opens the picker.
        refreshHomeAndDev(isShowLoader);
        //条件选择器
        mHomePicker = new OptionsPickerBuilder(getHoldingActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the row index in homeNames, and because that list follows
                // mHomeList's order it is used directly as mCurrentHomeIndex.
                if (mHomeList != null && !mHomeList.isEmpty()) {
                    mCurrentHomeIndex = options1;
                    refreshHomeAndDev(true);
                }
            }
        }).setLayoutRes(R.layout.pickerview_custom_options_smart_home, new CustomListener() {
            @Override
            public void customLayout(View v) {
                // The custom layout brings its own buttons. Submit calls returnData, which
                // delivers the selection to onOptionsSelect, and then closes the picker; cancel
                // only closes it.
                final TextView tvSubmit = v.findViewById(R.id.tv_ok);
                TextView tvCancel = v.findViewById(R.id.tv_cancel);

                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHomePicker.returnData();
                        mHomePicker.dismiss();
                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHomePicker.dismiss();
                    }
                });

            }
        }).isDialog(false).build();
        // A single-level list is given to setPicker, so only options1 carries meaning in
        // onOptionsSelect.
        mHomePicker.setPicker(homeNames);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same holding-activity check as registerReceiver, so unregistering is tried only
        // where registering could have happened.
        if (getHoldingActivity() != null) {
            getHoldingActivity().unregisterReceiver(mReceiver);
        }
    }
}
