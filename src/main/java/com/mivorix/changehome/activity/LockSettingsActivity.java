/*
 * Shows and edits the settings of one door lock, whose kind (Bluetooth, Zigbee or Wi-Fi), ids and
 * cached status arrive in the launching intent. The extras are read into fields, then initView
 * binds the views and initUI hides the rows that do not fit the lock kind or the user's admin
 * flag. Bluetooth actions (reading the operation log, reading battery, deleting the lock) register
 * an operation and a listener on the shared bleSession, then either call the lock at once or only
 * connect. Listener results are posted to the UI thread and pushed to the REST server. Zigbee
 * locks reload their settings from the server on every resume and hand them to
 * LockSettingsConfigActivity, and deletion always ends on the server, with non-Bluetooth locks
 * also removed through the Tuya SDK.
 */
package com.mivorix.changehome.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.mivorix.changehome.R;
import com.mivorix.changehome.app.MyApplication;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.ble.util.LogUtil;
import com.mivorix.changehome.entity.LockKey;
import com.mivorix.changehome.entity.Operation;
import com.mivorix.changehome.lock.ILockDeleteLock;
import com.mivorix.changehome.lock.ILockGetBattery;
import com.mivorix.changehome.lock.ILockGetOperateLog;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.bluetooth.BluetoothUtil;
import com.mivorix.changehome.util.dialog.DialogUtil;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.net.NetworkUtil;
import com.mivorix.changehome.util.storage.PeachPreference;
import com.mivorix.changehome.util.string.StringUtil;

/**
 * Handles every clickable row, icon, switch and button itself in onClick, dispatching on the view
 * id.
 */
public class LockSettingsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mLlBle;
    private LinearLayout mLlZigbee;
    private LinearLayout mLlWifi;
    private LinearLayout mLlLockTime;
    private LinearLayout mLlUploadLog;
    private LinearLayout mLlActiveNear;
    private LinearLayout mLlDoorBellSound;
    private LinearLayout mLlNotifyVolume;
    private LinearLayout mLlLanguageSetting;
    private LinearLayout mLlDoubleVerify;
    private LinearLayout mLlChildrenLocked;
    private LinearLayout mLlBoltStatus;

    private TextView mTvSerialNumber;
    private TextView mTvMac;
    private TextView mTvBattery;
    private TextView mTvChildrenLocked;
    private TextView mTvBoltStatus;

    private ImageView mIvBatterySync;

    private Switch mSwitch;
    private Button mBtnDelete;

    /**
     * Lock kind string; initUI, onResume, the delete confirmation and requestDeleteLock compare it
     * with the val_lock_type_* constants, so it must match one of them exactly.
     */
    private String mLockType;
    private String mLockId;
    /**
     * Used only to build mTuyaDevice in initView, which the delete success path removes for
     * non-Bluetooth locks.
     */
    private String mTuyaDeviceId;

    private ITuyaDevice mTuyaDevice;

    private String mSerialNumber;
    private String mLockMac;
    private int mLockBattery;
    /**
     * Status codes from the intent; -1, which is also the default when the extra is missing, hides
     * the matching row in setChildrenLockedAndBoltStatus.
     */
    private int mChildrenLocked = -1;
    private int mBoltStatus = -1;

    /**
     * Captured from MyApplication.CURRENT_KEY when the activity is constructed; Bluetooth
     * operations use its MAC and lock id, while server calls use mLockId from the intent.
     */
    private LockKey mKey = MyApplication.CURRENT_KEY;

    private boolean mIsDeviceAdmin;
    /**
     * Guards the delete listener: reset to false before each delete attempt and set true by
     * whichever of onSuccess, onFail or onFinish handles the result first, so onFinish only acts
     * when neither of the others ran.
     */
    private boolean mIsDeleteCallbackCalled;

    /**
     * Packs the arguments under the same extra keys that getIntentData reads; renaming a key on
     * one side alone makes the other side fall back to its default.
     */
    public static void actionStart(Context context, String lockType, String lockId, String tuyaDeviceId,
                                   boolean isDeviceAdmin, String serialNumber, String lockMac, int lockBattery,
                                   int childrenLocked, int boltStatus) {
        Intent intent = new Intent(context, LockSettingsActivity.class);
        intent.putExtra("key_lock_type", lockType);
        intent.putExtra("key_lock_id", lockId);
        intent.putExtra("key_tuya_device_id", tuyaDeviceId);
        intent.putExtra("key_account_device_admin", isDeviceAdmin);
        intent.putExtra("key_lock_serial_number", serialNumber);
        intent.putExtra("key_lock_mac", lockMac);
        intent.putExtra("key_lock_battery", lockBattery);
        intent.putExtra("key_lock_children_lock", childrenLocked);
        intent.putExtra("key_lock_bolt_status", boltStatus);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_settings;
    }

    @Override
    protected void getIntentData() {
        mLockType = mIntent.getStringExtra("key_lock_type");
        mLockId = mIntent.getStringExtra("key_lock_id");
        mTuyaDeviceId = mIntent.getStringExtra("key_tuya_device_id");
        mIsDeviceAdmin = mIntent.getBooleanExtra("key_account_device_admin", false);
        mSerialNumber = mIntent.getStringExtra("key_lock_serial_number");
        mLockMac = mIntent.getStringExtra("key_lock_mac");
        // Missing extras fall back to battery 100, status -1 and admin false, so a launch without
        // them shows no delete button and hides both status rows.
        mLockBattery = mIntent.getIntExtra("key_lock_battery", 100);
        mChildrenLocked = mIntent.getIntExtra("key_lock_children_lock", -1);
        mBoltStatus = mIntent.getIntExtra("key_lock_bolt_status", -1);
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.page_title)).setText(R.string.lock_settings);
        findView(R.id.page_action).setVisibility(View.GONE);

        mLlBle = findView(R.id.ll_lock_settings_ble);
        mLlZigbee = findView(R.id.ll_lock_settings_zigbee);
        mLlWifi = findView(R.id.ll_lock_settings_wifi);
        mLlLockTime = findView(R.id.ll_lock_settings_lock_time);
        mLlUploadLog = findView(R.id.ll_lock_settings_upload_log);
        mLlActiveNear = findView(R.id.ll_lock_settings_active_near);
        mLlDoorBellSound = findView(R.id.ll_lock_settings_door_bell_sound);
        mLlNotifyVolume = findView(R.id.ll_lock_settings_notify_volume);
        mLlLanguageSetting = findView(R.id.ll_lock_settings_language);
        mLlDoubleVerify = findView(R.id.ll_lock_settings_double_verify);
        mLlChildrenLocked = findView(R.id.ll_lock_settings_children_locked);
        mLlBoltStatus = findView(R.id.ll_lock_settings_bolt_status);

        mTvSerialNumber = findView(R.id.tv_lock_settings_serial_number);
        mTvMac = findView(R.id.tv_lock_settings_mac);
        mTvBattery = findView(R.id.tv_lock_settings_battery);
        mTvChildrenLocked = findView(R.id.tv_lock_settings_children_locked);
        mTvBoltStatus = findView(R.id.tv_lock_settings_bolt_status);

        mIvBatterySync = findView(R.id.iv_lock_settings_battery_sync);

        mSwitch = findView(R.id.switch_lock_settings_reminder);
        mBtnDelete = findView(R.id.btn_lock_settings_delete);

        // Created for every lock kind, Bluetooth included, but only used when deleting a
        // non-Bluetooth lock.
        mTuyaDevice = TuyaHomeSdk.newDeviceInstance(mTuyaDeviceId);

        initUI();
    }

    @SuppressLint("SetTextI18n")
    private void initUI() {
        // The admin flag decides the delete button first; the Wi-Fi case below overrides it to
        // hidden for every user.
        mBtnDelete.setVisibility(mIsDeviceAdmin ? View.VISIBLE : View.GONE);

        // Switching on a String throws NullPointerException when mLockType is null; an unknown
        // type matches no case and leaves every row visible.
        switch (mLockType) {
            case "val_lock_type_bluetooth":
                mLlZigbee.setVisibility(View.GONE);
                mLlWifi.setVisibility(View.GONE);

                mTvSerialNumber.setText(mSerialNumber);
                mTvMac.setText(mLockMac);
                // Battery text comes from the current key rather than the intent extra, and
                // uploadLockBattery rewrites it after a successful sync, so a level of 80 reads as
                // 80 followed by the percent unit.
                mTvBattery.setText(mKey.getElectricQuantity() + getString(R.string.unit_percent));

                // Lock time and log upload rows are admin-only for Bluetooth locks.
                mLlLockTime.setVisibility(mIsDeviceAdmin ? View.VISIBLE : View.GONE);
                mLlUploadLog.setVisibility(mIsDeviceAdmin ? View.VISIBLE : View.GONE);

                // The reminder preference is stored per lock MAC, so each Bluetooth lock keeps its
                // own switch state.
                mSwitch.setChecked(PeachPreference.isShowLockingDialog(mKey.getLockMac()));
                break;
            case "val_lock_type_zigbee":
                mLlBle.setVisibility(View.GONE);

                setChildrenLockedAndBoltStatus();
                break;
            case "val_lock_type_wifi":
                mLlBle.setVisibility(View.GONE);
                mLlZigbee.setVisibility(View.GONE);

                mBtnDelete.setVisibility(View.GONE);

                setChildrenLockedAndBoltStatus();
                break;
        }

    }

    /**
     * Maps status codes to text: for the children lock, -1 hides the row, 0 shows on and 1 shows
     * off; bolt status adds 3 for caught and 4 for destroyed. Any other value, such as 2, leaves
     * the row visible with whatever text the layout holds.
     */
    private void setChildrenLockedAndBoltStatus() {
        switch (mChildrenLocked) {
            case -1:
                mLlChildrenLocked.setVisibility(View.GONE);
                break;
            case 0:
                mTvChildrenLocked.setText(R.string.status_on);
                break;
            case 1:
                mTvChildrenLocked.setText(R.string.status_off);
                break;
        }

        switch (mBoltStatus) {
            case -1:
                mLlBoltStatus.setVisibility(View.GONE);
                break;
            case 0:
                mTvBoltStatus.setText(R.string.status_on);
                break;
            case 1:
                mTvBoltStatus.setText(R.string.status_off);
                break;
            case 3:
                mTvBoltStatus.setText(R.string.status_caught);
                break;
            case 4:
                mTvBoltStatus.setText(R.string.status_destroyed);
                break;
        }
    }

    /**
     * The status rows, serial number and MAC get no listener, so they are display-only.
     */
    @Override
    protected void initListener() {
        mLlLockTime.setOnClickListener(this);
        mLlUploadLog.setOnClickListener(this);
        mLlActiveNear.setOnClickListener(this);
        mLlDoorBellSound.setOnClickListener(this);
        mLlNotifyVolume.setOnClickListener(this);
        mLlLanguageSetting.setOnClickListener(this);
        mLlDoubleVerify.setOnClickListener(this);

        mIvBatterySync.setOnClickListener(this);

        mBtnDelete.setOnClickListener(this);

        mSwitch.setOnClickListener(this);
    }

    /**
     * Zigbee settings cached by requestLockSettingsInfo and forwarded to
     * LockSettingsConfigActivity; until that response arrives they hold false, 0 or null.
     */
    private boolean mIsActiveNear;
    private int mActiveDistance;
    private int mDoorBellSound;
    private int mNotifyVolume;
    private String mLanguage;
    private boolean mIsDoubleVerify;

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume keeps the cached values current when the user returns from
        // LockSettingsConfigActivity; other lock kinds never load these values.
        if ("val_lock_type_zigbee".equals(mLockType)) {
            requestLockSettingsInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_lock_settings_lock_time:
                goToNewActivity(LockTimeActivity.class);
                break;
            case R.id.ll_lock_settings_upload_log:
                // The upload starts only after the user confirms; the cancel button has no
                // listener.
                DialogUtil.showCommonDialog(this, null, getString(R.string.note_upload_operate_log_touch_screen),
                        getString(R.string.upload), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        readPwdOperateLog();
                    }
                }, null);
                break;
            case R.id.ll_lock_settings_active_near:
                // Each of the five config rows opens the same screen with the full cached settings
                // and a mode string that picks which one to edit.
                LockSettingsConfigActivity.actionStart(this, mLockId,
                        "val_zigbee_settings_active_near", mIsActiveNear, mActiveDistance, mDoorBellSound, mNotifyVolume, mLanguage, mIsDoubleVerify);
                break;
            case R.id.ll_lock_settings_door_bell_sound:
                LockSettingsConfigActivity.actionStart(this, mLockId,
                        "val_zigbee_settings_door_bell_sound", mIsActiveNear, mActiveDistance, mDoorBellSound, mNotifyVolume, mLanguage, mIsDoubleVerify);
                break;
            case R.id.ll_lock_settings_notify_volume:
                LockSettingsConfigActivity.actionStart(this, mLockId,
                        "val_zigbee_settings_notify_volume", mIsActiveNear, mActiveDistance, mDoorBellSound, mNotifyVolume, mLanguage, mIsDoubleVerify);
                break;
            case R.id.ll_lock_settings_language:
                LockSettingsConfigActivity.actionStart(this, mLockId,
                        "val_zigbee_settings_language", mIsActiveNear, mActiveDistance, mDoorBellSound, mNotifyVolume, mLanguage, mIsDoubleVerify);
                break;
            case R.id.ll_lock_settings_double_verify:
                LockSettingsConfigActivity.actionStart(this, mLockId,
                        "val_zigbee_settings_double_verify", mIsActiveNear, mActiveDistance, mDoorBellSound, mNotifyVolume, mLanguage, mIsDoubleVerify);
                break;

            case R.id.iv_lock_settings_battery_sync:
                readLockBattery();
                break;

            case R.id.btn_lock_settings_delete:
                DialogUtil.showCommonDialog(this, null, getString(R.string.note_delete_lock),
                        getString(R.string.ok), getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Bluetooth locks are deleted on the lock first, and the server request
                        // follows only from the Bluetooth listener; other kinds go straight to the
                        // server.
                        if ("val_lock_type_bluetooth".equals(mLockType)) {
                            sdkDeleteLock();
                        } else {
                            requestDeleteLock();
                        }
                    }
                }, null);
                break;
            case R.id.switch_lock_settings_reminder:
                // The click listener runs after the switch has toggled, so isChecked already holds
                // the new value to save.
                PeachPreference.setShowLockingDialog(mKey.getLockMac(), mSwitch.isChecked());
                break;
            default:
                break;
        }
    }

    // Read password operation log.
    private void readPwdOperateLog() {
        showLoading();
        // Both branches register the GET_OPERATE_LOG operation and its listener on the shared
        // session before touching the lock; when not connected only connect is called, and the log
        // request is not sent from this method.
        if (MyApplication.sPPLOCK.isConnected(mKey.getLockMac())) {
            setReadPwdOperateLogCallback();
            MyApplication.sPPLOCK.getOperateLog(PeachPreference.getAccountToken(), mKey.getLockId());
        } else {
            setReadPwdOperateLogCallback();
            MyApplication.sPPLOCK.connect(mKey.getLockMac());
        }
    }

    /**
     * Each result is posted through runOnUiThread before touching the loading view or starting the
     * upload. A blank log counts as success and skips the upload; onFail only dismisses loading,
     * with no message.
     */
    private void setReadPwdOperateLogCallback() {
        MyApplication.bleSession.setOperation(Operation.GET_OPERATE_LOG);
        MyApplication.bleSession.setILockGetOperateLog(new ILockGetOperateLog() {
            @Override
            public void onSuccess(final String jsonLog) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        PeachLogger.d(jsonLog);
                        if (StringUtil.isBlank(jsonLog)) {
                            toastSuccess();
                        } else {
                            uploadPwdOperateLog(jsonLog);
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                    }
                });
            }
        });
    }

    /**
     * Posts the log text unchanged as the raw request body with the token in the query string;
     * code 200 shows success, while any other code, a transport failure or an error shows failure.
     */
    private void uploadPwdOperateLog(String logs) {
        RestClient.builder()
                .url("log/unlock/report?token=" + PeachPreference.getAccountToken())
                .raw(logs)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d("LOCK_PWD_OPERATE_LOG_UPLOAD: " + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getInteger("code");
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
                .post();
    }

    /**
     * Same connect-or-call pattern as readPwdOperateLog, registering GET_LOCK_BATTERY so that a
     * connected lock is asked for its level at once.
     */
    private void readLockBattery() {
        showLoading();
        if (MyApplication.sPPLOCK.isConnected(mKey.getLockMac())) {
            setGetBatteryCallback();
            MyApplication.sPPLOCK.getBatteryLevel();
        } else {
            setGetBatteryCallback();
            MyApplication.sPPLOCK.connect(mKey.getLockMac());
        }
    }

    /**
     * A level read from the lock is uploaded before it is shown, so the screen only changes if the
     * server accepts it.
     */
    private void setGetBatteryCallback() {
        MyApplication.bleSession.setOperation(Operation.GET_LOCK_BATTERY);
        MyApplication.bleSession.setILockGetBattery(new ILockGetBattery() {
            @Override
            public void onSuccess(final int battery) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        uploadLockBattery(battery);
                    }
                });
            }

            @Override
            public void onFail() {
                stopLoading();
            }
        });
    }

    /**
     * Only a 200 response updates the global current key, mKey and the battery text; no failure or
     * error listener is set, so any other outcome leaves the screen as it was.
     */
    private void uploadLockBattery(final int battery) {
        RestClient.builder()
                .url("door/lock/updateElectricQuantity")
                .params("token", PeachPreference.getAccountToken())
                .params("lockId", mLockId)
                .params("electricQuantity", String.valueOf(battery))
                .success(new ISuccess() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("LOCK_BLE_BATTERY_UPDATE", response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getInteger("code");
                        if (code == 200) {
                            MyApplication.CURRENT_KEY.setElectricQuantity(battery);
                            mKey.setElectricQuantity(battery);
                            mTvBattery.setText(battery + getString(R.string.unit_percent));
                        }
                    }
                })
                .build()
                .post();
    }

    // Delete lock on the lock itself over Bluetooth.
    private void sdkDeleteLock() {
        // Bluetooth is checked before network and only one toast is shown; both are needed because
        // a successful lock delete goes on to requestDeleteLock on the server.
        if (!BluetoothUtil.isBleEnabled()) {
            toast(R.string.enable_bluetooth);
        } else if (!NetworkUtil.isNetConnected(this)) {
            toast(R.string.note_network_error);
        } else {
            showLoading();
            if (MyApplication.sPPLOCK.isConnected(mKey.getLockMac())) {
                setDeleteLockCallback();
                MyApplication.sPPLOCK.deleteLock(PeachPreference.getAccountToken(), mKey.getLockId());
            } else {
                MyApplication.sPPLOCK.connect(mKey.getLockMac());
                setDeleteLockCallback();
            }
        }
    }

    private void setDeleteLockCallback() {
        // Resetting the flag here lets a new delete attempt be handled even after an earlier
        // attempt set it true.
        mIsDeleteCallbackCalled = false;
        MyApplication.bleSession.setOperation(Operation.DELETE_LOCK);
        MyApplication.bleSession.setILockDeleteLock(new ILockDeleteLock() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsDeleteCallbackCalled = true;
                        stopLoading();
                        requestDeleteLock();
                    }
                });
            }

            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsDeleteCallbackCalled = true;
                        stopLoading();
                        toast(R.string.onte_make_sure_lock_nearby);
                    }
                });
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // All three handlers run on the UI thread through runOnUiThread, so this
                        // check and the writes to the flag happen on one thread.
                        if (!mIsDeleteCallbackCalled) {
                            mIsDeleteCallbackCalled = true;
                            stopLoading();
                            DialogUtil.showCommonDialog(LockSettingsActivity.this, null,
                                    getString(R.string.onte_lock_reset_still_delete),
                                    getString(R.string.delete),
                                    getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestDeleteLock();
                                        }
                                    }, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes the device through the Tuya SDK; neither result callback changes the screen, so
     * navigation does not wait for it.
     */
    private void tuyaSdkRemoveDevice() {
        mTuyaDevice.removeDevice(new IResultCallback() {
            @Override
            public void onError(String code, String error) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    // Delete lock from the server.
    private void requestDeleteLock() {
        RestClient.builder()
                .url("door/lock/delete")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("lockId", mLockId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("DEVICE_DELETE", response);
                        int code = JSON.parseObject(response).getInteger("code");
                        // Outcomes: 200 removes the Tuya device for non-Bluetooth locks and
                        // returns to MainActivity; 951 and 952 show their own notes; any other
                        // code, failure or error shows a generic failure.
                        if (code == 200) {
                            if (!"val_lock_type_bluetooth".equals(mLockType)) {
                                tuyaSdkRemoveDevice();
                            }
                            goToNewActivity(MainActivity.class);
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

    /**
     * Fetched with GET only for Zigbee locks; a non-200 code or missing data leaves the cached
     * fields unchanged, and no failure handler is set.
     */
    private void requestLockSettingsInfo() {
        RestClient.builder()
                .url("door/lock/settings")
                .params("token", PeachPreference.getAccountToken())
                .params("lockId", mLockId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("LOCK_ZIGBEE_SETTINGS_INFO_GET", response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getInteger("code");
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                // Each missing field falls back to a default: false for the two
                                // flags, 0 for the numbers and CN for language, so data holding
                                // only activeNear true sets distance, sound and volume to 0.
                                Boolean activeNear = data.getBoolean("activeNear");
                                mIsActiveNear = activeNear != null ? activeNear : false;

                                Integer activeDistance = data.getInteger("activeDistance");
                                mActiveDistance = activeDistance != null ? activeDistance : 0;

                                Integer doorbellSound = data.getInteger("doorbellSound");
                                mDoorBellSound = doorbellSound != null ? doorbellSound : 0;

                                Integer tipsVolume = data.getInteger("tipsVolume");
                                mNotifyVolume = tipsVolume != null ? tipsVolume : 0;

                                String language = data.getString("language");
                                mLanguage =  language != null ? language : "CN";

                                Boolean twoFactorAuth = data.getBoolean("twoFactorAuth");
                                mIsDoubleVerify = twoFactorAuth != null ? twoFactorAuth : false;
                            }
                        }
                    }
                })
                .build()
                .get();
    }

}
