/*
 * Shows one door lock's detail screen and unlocks it in one of three ways, chosen by the lock-type
 * extra: Bluetooth, Wi-Fi or Zigbee. Launch extras fill the fields in getIntentData, and initView
 * builds the horizontal action list, the pull-to-refresh and the broadcast receiver. Each onResume
 * or pull-to-refresh calls requestLockInfo, whose reply sets the admin flag, rebuilds the action
 * list, updates battery and status fields and publishes mKey as MyApplication.CURRENT_KEY. Tapping
 * the lock image goes to a BLE session callback, to a Zigbee remote-unlock request with a
 * 15-second handler timeout, or to a direct Wi-Fi open request. The receiver, unregistered in
 * onDestroy, reacts to online-status changes, remote-unlock confirmations and device removal for
 * the matching device id.
 */
package com.mivorix.changehome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.mivorix.changehome.R;
import com.mivorix.changehome.adapter.HorizontalLockActionAdapter;
import com.mivorix.changehome.app.MyApplication;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.base.BaseApplication;
import com.mivorix.changehome.entity.LockAction;
import com.mivorix.changehome.entity.LockKey;
import com.mivorix.changehome.entity.Operation;
import com.mivorix.changehome.lock.ILockUnlock;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.ui.CustomProgress;
import com.mivorix.changehome.util.date.DateUtil;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;
import com.mivorix.changehome.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the unlock image and the dialog OK button, and as the item
 * listener that the action adapter calls with a position in mActions.
 */
public class LockDetailActivity extends BaseActivity implements View.OnClickListener,
        HorizontalLockActionAdapter.OnItemClickListener {

    /**
     * Progress shown only during a Zigbee remote unlock; the timeout runnable or the remote-unlock
     * broadcast cancels it.
     */
    private CustomProgress mCustomProgress;
    /**
     * Compared with "val_lock_type_bluetooth", "val_lock_type_wifi" and "val_lock_type_zigbee"
     * throughout; any other value leaves the title unset, the action list empty and taps on the
     * lock image without effect.
     */
    private String mLockType;
    private String mSmartHomeId;
    private String mLockId;
    private String mLockName;
    /**
     * Matched against the device id extra of each broadcast, and used to read the online state
     * from the device SDK's cache.
     */
    private String mTuyaDeviceId;
    private TextView mTvTitle;
    private TextView mTvUnlock;
    private ImageView mIvUnlock;
    private ImageView mIvBattery;
    private AlertDialog mLockingDialog;
    /**
     * Reset to false by bleUnlock; set by onSuccess or onFail so that a later onFinish does not
     * report the same attempt a second time.
     */
    private boolean mIsUnlockCalled;
    /**
     * Starts from the launch extra, then the SDK cache and status broadcasts overwrite it;
     * refreshUI reads it only for Wi-Fi and Zigbee locks.
     */
    private boolean mIsTuyaDevOnline;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Passed to the adapter when it is built; it is cleared and refilled in place, and each change
     * is followed by notifyDataSetChanged.
     */
    private List<LockAction> mActions = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private HorizontalLockActionAdapter mAdapter;
    private boolean mIsDeviceAdmin;
    private String mSerialNumber;
    private String mLockMac;
    private int mLockBattery;
    /**
     * Filled by requestLockInfo and by a successful battery upload; its MAC and admin flag drive
     * the BLE unlock, and the same object is assigned to MyApplication.CURRENT_KEY.
     */
    private LockKey mKey = new LockKey();
    /**
     * Both status fields keep -1 until the server reports a value; they are passed unchanged to
     * LockSettingsActivity.
     */
    private int mChildrenLocked = -1;
    private int mBoltStatus = -1;

    /**
     * The extra keys written here must match the ones read in getIntentData.
     */
    public static void actionStart(Context context, String lockType, String smartHomeId, String lockId,
                                   String lockName, String tuyaDeviceId, boolean isTuyaDevOnline) {
        Intent intent = new Intent(context, LockDetailActivity.class);
        intent.putExtra("key_lock_type", lockType);
        intent.putExtra("key_smart_home_id", smartHomeId);
        intent.putExtra("key_lock_id", lockId);
        intent.putExtra("key_lock_name", lockName);
        intent.putExtra("key_tuya_device_id", tuyaDeviceId);
        intent.putExtra("key_tuya_device_status", isTuyaDevOnline);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_detail;
    }

    /**
     * A missing online extra defaults to true, so the lock counts as online until the SDK cache or
     * a broadcast says otherwise.
     */
    @Override
    protected void getIntentData() {
        mLockType = mIntent.getStringExtra("key_lock_type");
        mSmartHomeId = mIntent.getStringExtra("key_smart_home_id");
        mLockId = mIntent.getStringExtra("key_lock_id");
        mLockName = mIntent.getStringExtra("key_lock_name");
        mTuyaDeviceId = mIntent.getStringExtra("key_tuya_device_id");
        mIsTuyaDevOnline = mIntent.getBooleanExtra("key_tuya_device_status", true);
    }

    @Override
    protected void initView() {
        mTvTitle = findView(R.id.page_title);
        // This screen uses no page action button, so it is hidden.
        findView(R.id.page_action).setVisibility(View.GONE);

        TextView tvName = findView(R.id.tv_lock_detail_name);
        tvName.setText(mLockName);

        mTvUnlock = findView(R.id.tv_lock_detail_unlock);
        mIvUnlock = findView(R.id.iv_lock_detail_lock);
        mIvBattery = findView(R.id.iv_lock_detail_battery);

        mRecyclerView = findViewById(R.id.rv_lock_detail_action);
        // Actions scroll horizontally; the list is empty until the first requestLockInfo reply
        // calls initLockActions.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new HorizontalLockActionAdapter(this, mActions, this);
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout = findView(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting defers the work to the view's message queue; any of requestLockInfo's
                // three callbacks stops the spinner, while checkTuyaDeviceStatus reads the local
                // cache at once.
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        requestLockInfo();
                        checkTuyaDeviceStatus();
                    }
                });
            }
        });

        // The first refreshUI uses the launch flag; for Wi-Fi and Zigbee, checkTuyaDeviceStatus
        // then replaces the flag with the cached online value and draws again.
        refreshUI();
        checkTuyaDeviceStatus();

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver();
    }

    /**
     * Only Wi-Fi and Zigbee locks have a device in the SDK cache; when no bean is found for the
     * id, the last known flag stays but the UI is still redrawn.
     */
    protected void checkTuyaDeviceStatus() {
        if ("val_lock_type_wifi".equals(mLockType)
                || "val_lock_type_zigbee".equals(mLockType)) {
            // 从涂鸦数据缓存获取设备在线状态
            DeviceBean device = TuyaHomeSdk.getDataInstance().getDeviceBean(mTuyaDeviceId);
            if (device != null) {
                mIsTuyaDevOnline = device.getIsOnline();
            }
            refreshUI();
        }
    }

    private void registerReceiver() {
        registerReceiver(mReceiver, getIntentFilter());
    }

    /**
     * The three actions handled by the switch in mReceiver.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_device_removed");
        intentFilter.addAction("action_device_remote_unlock");
        intentFilter.addAction("action_device_status_changed");
        return intentFilter;
    }

    /**
     * For Bluetooth, only the title and hint are set and the image's enabled state is left alone.
     * Wi-Fi enables the image only when online and shows the hint only when offline. Zigbee also
     * enables it by the online flag but changes only the hint text, never its visibility.
     */
    private void refreshUI() {
        if ("val_lock_type_bluetooth".equals(mLockType)) {
            mTvTitle.setText(R.string.bluetooth_lock);
            mTvUnlock.setText(R.string.click_to_unlock);
        } else if("val_lock_type_wifi".equals(mLockType)) {
            mTvTitle.setText(R.string.wifi_lock);
            mIvUnlock.setEnabled(mIsTuyaDevOnline);
            if (mIsTuyaDevOnline) {
                mTvUnlock.setVisibility(View.GONE);
            } else {
                mTvUnlock.setVisibility(View.VISIBLE);
                mTvUnlock.setText(R.string.device_offline);
            }
        } else if("val_lock_type_zigbee".equals(mLockType)) {
            mTvTitle.setText(R.string.zigbee_lock);
            mIvUnlock.setEnabled(mIsTuyaDevOnline);
            if (mIsTuyaDevOnline) {
                mTvUnlock.setText(R.string.remote_unlock);
            } else {
                mTvUnlock.setText(R.string.device_offline);
            }
        }
    }

    /**
     * Rebuilds the list from mLockType and mIsDeviceAdmin, so the admin flag must be set first.
     * For example, an admin Bluetooth lock gets four entries (send, manage, log, settings) and a
     * non-admin one gets two. An admin Zigbee lock gets five. Wi-Fi gets no settings entry here;
     * requestLockInfo appends it when status is reported.
     */
    private void initLockActions() {
        mActions.clear();
        switch (mLockType) {
            case "val_lock_type_bluetooth":
                if (mIsDeviceAdmin) {
                    mActions.add(new LockAction(LockAction.LockActionType.PWD_SEND,
                            R.drawable.ic_device_pwd_send, R.string.pwd_send, true));
                    mActions.add(new LockAction(LockAction.LockActionType.PWD_MANAGE,
                            R.drawable.ic_device_pwd_manage, R.string.pwd_manage, true));
                }
                mActions.add(new LockAction(LockAction.LockActionType.OPERATE_LOG,
                        R.drawable.ic_device_operate_log, R.string.operate_log, true));
                mActions.add(new LockAction(LockAction.LockActionType.LOCK_SETTINGS,
                        R.drawable.ic_device_settings, R.string.settings, true));
                break;
            case "val_lock_type_wifi":
                if (mIsDeviceAdmin) {
                    mActions.add(new LockAction(LockAction.LockActionType.PWD_MANAGE,
                            R.drawable.ic_device_pwd_manage, R.string.pwd_manage, true));
                }
                mActions.add(new LockAction(LockAction.LockActionType.FINGERPRINT_MANAGE,
                        R.drawable.ic_device_fingerprint_manage, R.string.fingerprint_manage, true));
                mActions.add(new LockAction(LockAction.LockActionType.CARD_MANAGE,
                        R.drawable.ic_device_card_manage, R.string.card_manage, true));
                mActions.add(new LockAction(LockAction.LockActionType.OPERATE_LOG,
                        R.drawable.ic_device_operate_log, R.string.operate_log, true));
                break;
            case "val_lock_type_zigbee":
                if (mIsDeviceAdmin) {
                    mActions.add(new LockAction(LockAction.LockActionType.PWD_MANAGE,
                            R.drawable.ic_device_pwd_manage, R.string.pwd_manage, true));
                }
                mActions.add(new LockAction(LockAction.LockActionType.FINGERPRINT_MANAGE,
                        R.drawable.ic_device_fingerprint_manage, R.string.fingerprint_manage, true));
                mActions.add(new LockAction(LockAction.LockActionType.CARD_MANAGE,
                        R.drawable.ic_device_card_manage, R.string.card_manage, true));
                mActions.add(new LockAction(LockAction.LockActionType.OPERATE_LOG,
                        R.drawable.ic_device_operate_log, R.string.operate_log, true));
                mActions.add(new LockAction(LockAction.LockActionType.LOCK_SETTINGS,
                        R.drawable.ic_device_settings, R.string.settings, true));
                break;
            default:
                break;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        // Only the lock image is registered here; the dialog's OK button gets this listener in
        // showLockingDialog.
        mIvUnlock.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_lock_detail_lock: {
                if ("val_lock_type_zigbee".equals(mLockType)) {
                    // 涂鸦zigbee锁远程解锁
                    zigbeeRemoteUnlock();
                } else if ("val_lock_type_wifi".equals(mLockType)) {
                    wifiUnlock();
                } else if ("val_lock_type_bluetooth".equals(mLockType)) {
                    // 蓝牙锁解锁
                    bleUnlock();
                }
                break;
            }
            // mLockingDialog is assigned in showLockingDialog before this listener is attached to
            // its OK view.
            case R.id.tv_dialog_locking_ok: {
                mLockingDialog.cancel();
                break;
            }
            default:
                break;
        }
    }

    // 蓝牙锁解锁
    private void bleUnlock() {
        // Cleared before the attempt so that onFinish can tell whether a result has arrived for
        // it.
        mIsUnlockCalled = false;
        startLockingAnimation();
        // The callback is installed in both branches before the call, so the session has a handler
        // before any result comes. When the lock is not connected, only a connect is started here;
        // the session has been told that the pending operation is UNLOCK.
        if (MyApplication.sPPLOCK.isConnected(mKey.getLockMac())) {
            setUnLockCallback();
            MyApplication.sPPLOCK.adminUnlock(PeachPreference.getAccountToken(), mLockId);
        } else {
            setUnLockCallback();
            MyApplication.sPPLOCK.connect(mKey.getLockMac());
        }
    }

    /**
     * 设置蓝牙锁开锁回调
     */
    private void setUnLockCallback() {
        // The session lives on MyApplication, not on this activity; the operation, admin flag and
        // MAC are copied from mKey, which requestLockInfo fills.
        MyApplication.bleSession.setOperation(Operation.UNLOCK);
        MyApplication.bleSession.setAdmin(mKey.isAdmin());
        MyApplication.bleSession.setLockMac(mKey.getLockMac());
        MyApplication.bleSession.setILockUnlock(new ILockUnlock() {
            @Override
            public void onSuccess() {
                // Each callback moves to the UI thread before it touches views or mIsUnlockCalled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the spinner stops, the unlock is logged to the server, and
                        // the success dialog (type 1) appears only if the stored preference for
                        // this MAC allows it.
                        mIsUnlockCalled = true;
                        // 蓝牙锁开锁成功
                        stopLockingAnimation();
                        // 开锁日志上传
                        uploadLockOperateLog();
                        if (PeachPreference
                                .isShowLockingDialog(mKey.getLockMac())) {
                            showLockingDialog(1);
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marked as handled so that a following onFinish shows no second toast.
                        mIsUnlockCalled = true;
                        stopLockingAnimation();
                        toast(R.string.onte_make_sure_lock_nearby);
                    }
                });
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports failure only when neither onSuccess nor onFail has run since
                        // bleUnlock started, for example when the session ends without a result.
                        if (!mIsUnlockCalled) {
                            mIsUnlockCalled = true;
                            stopLockingAnimation();
                            toast(R.string.onte_make_sure_lock_nearby);
                        }
                    }
                });
            }
        });
    }

    /**
     * 上传蓝牙锁电量
     *
     * @param battery 电量
     */
    private void uploadLockBattery(final int battery) {
        // Posts the battery value; only a reply with code 200 updates CURRENT_KEY and mKey and
        // redraws the icon, and any other reply is ignored.
        RestClient.builder()
                .url("door/lock/updateElectricQuantity")
                .params("token", PeachPreference.getAccountToken())
                .params("lockId", mLockId)
                .params("electricQuantity", String.valueOf(battery))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("LOCK_BLE_BATTERY_UPDATE", response);
                        JSONObject object = JSON.parseObject(response);
                        int code = object.getInteger("code");
                        if (code == 200) {
                            MyApplication.CURRENT_KEY.setElectricQuantity(battery);
                            mKey.setElectricQuantity(battery);
                            refreshBattery();
                        }
                    }
                })
                .build()
                .post();
    }

    /**
     * Maps a percentage to one of five icons through (n - 1) / 20. For example, 100 gives 99 / 20
     * = 4, which reaches default and keeps the 100 icon; 81 also gives 4; 80 gives 3 (80 icon); 21
     * gives 1 (40 icon); 20 and 1 give 0 (20 icon). Because integer division truncates toward
     * zero, 0 gives -1 / 20 = 0, which is also the 20 icon.
     */
    private void refreshBattery() {
        int elecNum = mKey.getElectricQuantity();
        int level = (elecNum - 1) / 20;
        int res = R.drawable.ic_battery_100;
        switch (level) {
            case 3:
                res = R.drawable.ic_battery_80;
                break;
            case 2:
                res = R.drawable.ic_battery_60;
                break;
            case 1:
                res = R.drawable.ic_battery_40;
                break;
            case 0:
                res = R.drawable.ic_battery_20;
                break;
            default:
                break;
        }
        // The icon stays hidden in the layout until a battery value is first known.
        mIvBattery.setVisibility(View.VISIBLE);
        mIvBattery.setImageResource(res);
    }

    /**
     * 上传蓝牙锁开锁记录
     */
    private void uploadLockOperateLog() {
        // The reply is only logged; no failure or error callback is set, so an upload that fails
        // shows nothing to the user.
        RestClient.builder()
                .url("log/key/unlock")
                .params("token", PeachPreference.getAccountToken())
                .params("lockId", mLockId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("LOCK_BLE_APP_UNLOCK_LOG_UPLOAD", response);
                    }
                })
                .build()
                .post();
    }

    /**
     * Disabling the image stops repeated taps from starting another unlock while the rotation
     * runs.
     */
    private void startLockingAnimation() {
        mIvUnlock.setEnabled(false);
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_locking);
        rotation.setInterpolator(new LinearInterpolator());
        mIvUnlock.startAnimation(rotation);
    }

    /**
     * Enables the image again even when no animation is running; onPause relies on this.
     */
    private void stopLockingAnimation() {
        mIvUnlock.setEnabled(true);
        if (mIvUnlock.getAnimation() != null) {
            mIvUnlock.clearAnimation();
        }
    }

    /**
     * Type 1 labels the dialog as an unlock success and type 2 as a lock success; any other value
     * leaves the layout's text. The content view is set after show(), because AlertDialog installs
     * its own content when first shown.
     */
    private void showLockingDialog(int type) {
        mLockingDialog = new AlertDialog.Builder(this).create();
        mLockingDialog.show();
        Window window = mLockingDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_locking_animation);
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.anim_panel_down_from_top);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning flags replaces all existing window flags with FLAG_DIM_BEHIND alone, which
            // dims the screen behind the dialog by half.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            TextView tvDate = window.findViewById(R.id.tv_dialog_locking_date);
            TextView tvType = window.findViewById(R.id.tv_dialog_locking_type);
            TextView tvOK = window.findViewById(R.id.tv_dialog_locking_ok);
            // Timestamp of the moment the dialog opens, not the time the lock reported.
            tvDate.setText(DateUtil
                    .getDateToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            if (type == 1) {
                tvType.setText(getResources().getString(R.string.unlock_success));
            } else if (type == 2) {
                tvType.setText(getResources().getString(R.string.lock_success));
            }
            // Routes the tap to the tv_dialog_locking_ok case of onClick, which cancels the
            // dialog.
            tvOK.setOnClickListener(this);
        }
    }

    // 涂鸦zigbee锁远程解锁
    private void zigbeeRemoteUnlock() {
        // 15 * 1000 = 15000 ms timeout. It is removed only by the remote-unlock broadcast (or when
        // the screen is destroyed), so a successful HTTP reply alone still ends with the timeout
        // toast.
        BaseApplication.getHandler().postDelayed(mRunnable, 15 * 1000);
        // The failure branches below only call toastFail, so the progress stays until the timeout
        // runnable or the remote-unlock broadcast cancels it.
        mCustomProgress = CustomProgress
                .show(this, getString(R.string.connecting), true, null);
        // A reply with code 200 does nothing by itself; the end of the attempt is signalled by the
        // broadcast.
        RestClient.builder()
                .url("tuya/remote/unlock")
                .params("token", PeachPreference.getAccountToken())
                .params("lockId", mLockId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("LOCK_ZIGBEE_REMOTE_UNLOCK", response);
                        JSONObject object = JSON.parseObject(response);
                        int code = object.getInteger("code");
                        if (code != 200) {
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
     * 开门
     */
    private void wifiUnlock() {
        // Unlike the Zigbee path, there is no progress, no timeout and no disabled image: the HTTP
        // reply alone decides between the success and failure toasts.
        RestClient.builder()
                .url("tuya/lock/wifi/open")
                .params("token", PeachPreference.getAccountToken())
                .params("lockId", mLockId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("LOCK_TUYA_WIFI_UNLOCK", response);
                        JSONObject object = JSON.parseObject(response);
                        int code = object.getInteger("code");
                        if (code == 200) {
                            toastSuccess();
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
     * Timeout for a Zigbee remote unlock, posted 15 s after the request; the remote-unlock
     * broadcast and onDestroy remove it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            toast(R.string.note_network_connect_error);
            if (mCustomProgress != null && mCustomProgress.isShowing()) {
                mCustomProgress.cancel();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches each time the screen returns, for example from the settings or password
        // screens, so the admin flag, actions and battery reflect any changes made there.
        requestLockInfo();
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes mActions, the same list the adapter shows, so the list must not
        // change between display and click.
        LockAction action = mActions.get(position);
        switch (action.getActionType()) {
            case PWD_SEND:
                LockPwdSendActivity.actionStart(this, mLockId, mLockName);
                break;
            case PWD_MANAGE:
                LockPwdManageActivity.actionStart(this, mLockType, mLockId, mIsDeviceAdmin);
                break;
            case FINGERPRINT_MANAGE:
                LockFingerprintManageActivity.actionStart(this, mLockType, mLockId, mIsDeviceAdmin);
                break;
            case CARD_MANAGE:
                LockCardManageActivity.actionStart(this, mLockType, mLockId, mIsDeviceAdmin);
                break;
            case OPERATE_LOG:
                LockOperateLogActivity.actionStart(this, mLockId, mSmartHomeId);
                break;
            case LOCK_SETTINGS:
                // Settings receives the serial number, MAC and battery from the last reply, and
                // the two status values, which stay -1 when not reported.
                LockSettingsActivity.actionStart(this, mLockType, mLockId, mTuyaDeviceId, mIsDeviceAdmin,
                        mSerialNumber, mLockMac, mLockBattery, mChildrenLocked, mBoltStatus);
                break;
            default:
                break;
        }
    }

    /**
     * Any of the three callbacks stops the refresh spinner. Code 200 with data rebuilds state, 951
     * closes the screen, and any other code only stops the spinner. The lock's fields, mKey and
     * CURRENT_KEY are updated only when the reply holds a doorLock object.
     */
    public void requestLockInfo() {
        RestClient.builder()
                .url("door/lock/key/get")
                .params("token", PeachPreference.getAccountToken())
                .params("lockId", mLockId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        PeachLogger.d("LOCK_INFO", response);
                        JSONObject object = JSON.parseObject(response);
                        int code = object.getInteger("code");
                        if (code == 200) {
                            JSONObject dataObj = object.getJSONObject("data");
                            if (dataObj != null) {
                                // Must be set before initLockActions, which uses it to decide on
                                // the password entries.
                                mIsDeviceAdmin = dataObj.getBoolean("isAdmin");
                                // Rebuilt from the current flags before the Wi-Fi settings entry
                                // is added below.
                                initLockActions();
                                JSONObject doorLockObj = dataObj.getJSONObject("doorLock");
                                if (doorLockObj != null) {
                                    // The serial number is taken from the lock's "name" field.
                                    mSerialNumber = doorLockObj.getString("name");
                                    mLockMac = doorLockObj.getString("mac");
                                    JSONObject doorLockAttachObj = doorLockObj.getJSONObject("doorLockAttach");
                                    if (doorLockAttachObj != null) {
                                        // Kept in mLockBattery for the settings screen and in mKey
                                        // for the icon.
                                        mLockBattery = doorLockAttachObj.getInteger("electricQuantity");
                                        mKey.setElectricQuantity(mLockBattery);
                                        refreshBattery();
                                    }
                                    // Set on every reply with a doorLock object, even one without
                                    // attachment data.
                                    mKey.setLockId(mLockId);
                                    mKey.setAdmin(mIsDeviceAdmin);
                                    mKey.setSerialNumber(mSerialNumber);
                                    mKey.setLockMac(mLockMac);
                                    MyApplication.CURRENT_KEY = mKey;
                                    JSONObject doorLockStatusObj = doorLockObj.getJSONObject("doorLockStatus");
                                    if (doorLockStatusObj != null) {
                                        // Read as boxed values so that a missing field stays null
                                        // and leaves the -1 defaults unchanged.
                                        Integer boltStatus = doorLockStatusObj.getInteger("status");
                                        Boolean childrenLocked = doorLockStatusObj.getBoolean("childrenLocked");
                                        boolean hasLockStatus = false;
                                        if (boltStatus != null) {
                                            hasLockStatus = true;
                                            mBoltStatus = boltStatus;
                                        }
                                        if (childrenLocked != null) {
                                            hasLockStatus = true;
                                            // Stored as 0 (on) or 1 (off), as the bolt status,
                                            // so -1 can still mean "not reported".
                                            mChildrenLocked = childrenLocked ? 0 : 1;
                                        }
                                        // Wi-Fi locks get a settings entry only when the reply
                                        // reports at least one status value. For example, a reply
                                        // with only "status" sets hasLockStatus, and the entry is
                                        // appended after the four (admin) or three entries from
                                        // initLockActions. Bluetooth and Zigbee already got it
                                        // there.
                                        if ("val_lock_type_wifi".equals(mLockType) && hasLockStatus) {
                                            mActions.add(new LockAction(LockAction.LockActionType.LOCK_SETTINGS,
                                                    R.drawable.ic_device_settings, R.string.settings, true));
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            } else {
                                // With no data object, the list is rebuilt using whatever admin
                                // flag was set earlier.
                                initLockActions();
                            }
                        } else if (code == 951) {
                            // Code 951 means the lock is gone for this account, so the screen
                            // closes after the toast.
                            toast(R.string.note_lock_deleted);
                            finish();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // The failure and error paths only stop the spinner and keep all earlier
                        // state.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                })
                .build()
                .get();
    }

    /**
     * 从异步请求中获取锁、锁权限和锁当前状态信息
     *
     * @param lockObj 锁信息 JSON，解析结果写入{@link #mKey}
     */
    private void parseLockInfo(@NonNull JSONObject lockObj) {
        String keyStatus = lockObj.getString("keyStatus");
        String lockId = lockObj.getString("lockId");
        int keyId = lockObj.getInteger("keyId");
        // String.valueOf turns the nested JSON object into its text, or into the word "null" when
        // the field is absent.
        String lockVersion = String.valueOf(lockObj.getJSONObject("lockVersion"));
        String lockName = lockObj.getString("name");
        String lockAlias = lockObj.getString("alias");
        String lockMac = lockObj.getString("mac");
        int electricQuantity = lockObj.getInteger("electricQuantity");
        int flagPos = lockObj.getInteger("flagPos");
        String adminPwd = lockObj.containsKey("adminPwd") ? lockObj.getString("adminPwd") : "";
        String key = lockObj.getString("key");
        String noKeyPwd = lockObj.containsKey("noKeyPwd") ? lockObj.getString("noKeyPwd") : "";
        String deletePwd = lockObj.containsKey("deletePwd") ? lockObj.getString("deletePwd") : "";
        String pwdInfo = lockObj.getString("pwdInfo");
        long timestamp = lockObj.getLong("timestamp");
        String aesKeyStr = lockObj.getString("aesKey");
        long startDate = lockObj.getLong("startDate");
        long endDate = lockObj.getLong("endDate");
        // 秒级，需要转换为毫秒
        startDate *= 1000;
        // For example, a startDate of 60 becomes 60000.
        endDate *= 1000;
        int specialValue = lockObj.getInteger("specialValue");
        int timezoneRawOffSet = lockObj.getInteger("timezoneRawOffSet");
        int keyRight = lockObj.getInteger("keyRight");
        boolean allowRemoteUnlock = lockObj.containsKey("allowRemoteUnlock")
                ? lockObj.getBoolean("allowRemoteUnlock")
                : false;
        String modelNum = lockObj.getString("modelNum");
        String hardwareRevision = lockObj.getString("hardwareRevision");
        String firmwareRevision = lockObj.getString("firmwareRevision");
        // The "homeName" field is stored as the key's remarks.
        String remarks = lockObj.getString("homeName");

        mKey.setKeyStatus(keyStatus);
        mKey.setLockId(lockId);
        mKey.setKeyId(keyId);
        mKey.setLockVersion(lockVersion);
        mKey.setLockName(lockName);
        mKey.setLockAlias(lockAlias);
        mKey.setLockMac(lockMac);
        mKey.setElectricQuantity(electricQuantity);
        mKey.setLockFlagPos(flagPos);
        mKey.setAdminPwd(adminPwd);
        mKey.setLockKey(key);
        mKey.setNoKeyPwd(noKeyPwd);
        mKey.setDeletePwd(deletePwd);
        mKey.setPwdInfo(pwdInfo);
        mKey.setTimestamp(timestamp);
        mKey.setAesKeyStr(aesKeyStr);
        mKey.setStartDate(startDate);
        mKey.setEndDate(endDate);
        mKey.setSpecialValue(specialValue);
        mKey.setTimezoneRawOffset(timezoneRawOffSet);
        mKey.setKeyRight(keyRight);
        mKey.setModelNum(modelNum);
        mKey.setHardwareRevision(hardwareRevision);
        mKey.setFirmwareRevision(firmwareRevision);
        mKey.setRemarks(remarks);
        mKey.setAllowRemoteUnlock(allowRemoteUnlock);
        MyApplication.CURRENT_KEY = mKey;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also enables the button again, so a pending BLE unlock does not leave it disabled when
        // the user comes back; a Wi-Fi or Zigbee lock that is offline keeps it disabled.
        stopLockingAnimation();
        refreshUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放广播
        unregisterReceiver(mReceiver);
        // A pending remote-unlock timeout would otherwise run for this closed screen.
        BaseApplication.getHandler().removeCallbacks(mRunnable);
    }

    /**
     * Each action compares the device id extra with mTuyaDeviceId, but for remote unlock only the
     * toast depends on that match: the progress and the timeout are cleared for any device.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String deviceId = intent.getStringExtra("key_tuya_device_id");
            // Broadcasts with a blank action are ignored.
            if (StringUtil.isBlank(action)) {
                return;
            }
            switch (action) {
                case "action_device_status_changed":
                    // 设备状态改变
                    if (!StringUtil.isBlank(deviceId) && deviceId.equals(mTuyaDeviceId)) {
                        // A missing status extra counts as online.
                        mIsTuyaDevOnline = intent.getBooleanExtra("key_tuya_device_status", true);
                        refreshUI();
                    }
                    break;
                case "action_device_remote_unlock":
                    // 远程解锁
                    if (!StringUtil.isBlank(deviceId) && deviceId.equals(mTuyaDeviceId)) {
                        toast(R.string.remote_unlock_success);
                    }
                    // Cleared even when the device id does not match, which ends any pending
                    // remote-unlock wait on this screen.
                    if (mCustomProgress != null && mCustomProgress.isShowing()) {
                        mCustomProgress.cancel();
                    }
                    // 移除云端超时的消息
                    BaseApplication.getHandler().removeCallbacks(mRunnable);
                    break;
                case "action_device_removed":
                    // 设备被移除
                    if (!StringUtil.isBlank(deviceId) && deviceId.equals(mTuyaDeviceId)) {
                        toast(R.string.current_device_removed);
                        finish();
                    }
                default:
                    break;
            }
        }
    };
}
