/*
 * Receives the lock SDK's events and connects them to MyApplication.bleSession. Scan hits are
 * broadcast as BleDevice extras and disconnects as a bare broadcast, while a connect starts
 * whichever operation the session currently holds. Results go to the session's matching ILock*
 * callback only when one is set, so a result with no registered callback is dropped. Errors are
 * routed by the session's operation, not by the event that failed. A newly initialised lock is
 * posted to the server, and on success the naming screen opens in a new task.
 */
package com.mivorix.changehome.ble;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blelock.sdk.BleLockCallback;
import com.blelock.sdk.BleLockSdk;
import com.mivorix.changehome.R;
import com.mivorix.changehome.activity.DeviceAddNameBindHomeActivity;
import com.mivorix.changehome.app.MyApplication;
import com.mivorix.changehome.ble.util.LogUtil;
import com.mivorix.changehome.constant.BleConstant;
import com.mivorix.changehome.entity.BleSession;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.storage.PeachPreference;

/**
 * Joins the lock SDK to MyApplication.bleSession: broadcasts scan results, runs the session's
 * pending operation once a connect succeeds, and hands each result to the session's ILock*
 * callback. An initialised lock is bound on the server and then named.
 */
public class BleLockListener implements BleLockCallback {

    private final Context mContext;

    public BleLockListener(Context context) {
        // The application context is kept because MyApplication holds this listener on a static
        // SDK for the whole process, so no screen is kept alive by it.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onScanResult(String mac, String name, int rssi, boolean settingMode) {
        Intent intent = new Intent(BleConstant.ACTION_BLE_DEVICE);
        // BleDevice parcels only the MAC and the setting-mode flag; the receiver of
        // ACTION_BLE_DEVICE rebuilds the platform device from the MAC.
        intent.putExtra(BleConstant.DEVICE, new BleDevice(mac, settingMode));
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onConnected(String mac) {
        LogUtil.d("connected " + mac);
        BleSession session = MyApplication.bleSession;
        BleLockSdk sdk = MyApplication.sPPLOCK;
        String token = PeachPreference.getAccountToken();
        String lockId = session.getLockId();
        // The token and lock id are read at connect time, not when the screen filled the session;
        // operations without a case here, such as SCAN_LOCKS, send nothing after connecting.
        switch (session.getOperation()) {
            case INIT_LOCK:
                sdk.initLock();
                break;
            case UNLOCK:
                sdk.adminUnlock(token, lockId);
                break;
            case DELETE_KEYBOARD_PWD:
                sdk.deleteKeyboardPwd(token, lockId, session.getKeyboardPwdType(), session.getKeyboardPwd());
                break;
            case GET_OPERATE_LOG:
                sdk.getOperateLog(token, lockId);
                break;
            case GET_LOCK_BATTERY:
                // Unlike the other commands, the battery read takes no token or lock id.
                sdk.getBatteryLevel();
                break;
            case DELETE_LOCK:
                sdk.deleteLock(token, lockId);
                break;
            case GET_LOCK_TIME:
                sdk.getLockTime(token, lockId);
                break;
            case SET_LOCK_TIME:
                // The time sent is the one read at the moment of connecting.
                sdk.setLockTime(token, lockId, System.currentTimeMillis());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDisconnected(String mac) {
        LogUtil.d("disconnected " + mac);
        // The broadcast carries no MAC, so receivers cannot tell which lock dropped.
        mContext.sendBroadcast(new Intent(BleConstant.ACTION_BLE_DISCONNECTED));
    }

    @Override
    public void onLockInitialised(String mac, String lockData) {
        // The name is taken from lockData before the request and held final so that the success
        // callback can pass it on.
        final String name = JSON.parseObject(lockData).getString("lockName");
        RestClient.builder()
                .url("door/lock/bind")
                .params("token", PeachPreference.getAccountToken())
                .params("lockData", lockData)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d("LOCK_BLE_BIND: " + response);
                        JSONObject object = JSON.parseObject(response);
                        // fastjson's getIntValue gives 0 for a missing code, so a reply without a
                        // code counts as failure.
                        if (object.getIntValue("code") == 200) {
                            // The lock type key, the response's data string and the parsed name go
                            // to the naming screen.
                            DeviceAddNameBindHomeActivity.actionStart(newTaskContext(),
                                    "val_lock_type_bluetooth", object.getString("data"), name);
                        } else {
                            toast(R.string.operation_fail);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        toast(R.string.operation_fail);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        toast(R.string.operation_fail);
                    }
                })
                .build()
                .post();
    }

    @Override
    public void onUnlocked(String mac) {
        // Each result handler uses the same pattern: with no callback registered in the session,
        // the result is ignored.
        if (MyApplication.bleSession.getILockUnlock() != null) {
            MyApplication.bleSession.getILockUnlock().onSuccess();
        }
    }

    @Override
    public void onBatteryLevel(String mac, int battery) {
        if (MyApplication.bleSession.getILockGetBattery() != null) {
            MyApplication.bleSession.getILockGetBattery().onSuccess(battery);
        }
    }

    @Override
    public void onOperateLog(String mac, String operateLog) {
        if (MyApplication.bleSession.getILockGetOperateLog() != null) {
            MyApplication.bleSession.getILockGetOperateLog().onSuccess(operateLog);
        }
    }

    @Override
    public void onKeyboardPwdDeleted(String mac, String password) {
        if (MyApplication.bleSession.getILockDeleteKeyboardPwd() != null) {
            MyApplication.bleSession.getILockDeleteKeyboardPwd().onSuccess();
        }
    }

    @Override
    public void onLockDeleted(String mac) {
        if (MyApplication.bleSession.getILockDeleteLock() != null) {
            MyApplication.bleSession.getILockDeleteLock().onSuccess();
        }
    }

    @Override
    public void onLockTime(String mac, long timeMillis) {
        if (MyApplication.bleSession.getILockGetTime() != null) {
            // The lock's millis are passed on minus MILLIS_2000, and LockTimeActivity adds it
            // back: a report of T reaches the callback as T − MILLIS_2000.
            MyApplication.bleSession.getILockGetTime().onSuccess(timeMillis - BleConstant.MILLIS_2000);
        }
    }

    @Override
    public void onLockTimeSet(String mac) {
        if (MyApplication.bleSession.getILockSetTime() != null) {
            MyApplication.bleSession.getILockSetTime().onSuccess();
        }
    }

    /**
     * A lock that gave no answer ends unlock and delete with onFinish (no result); every other
     * error is the session operation's onFail.
     */
    @Override
    public void onError(String mac, int error) {
        LogUtil.d("error " + error + " " + mac);
        BleSession session = MyApplication.bleSession;
        boolean noAnswer = error == BleLockSdk.ERROR_NO_ANSWER;
        switch (session.getOperation()) {
            case INIT_LOCK:
                // The session has no callback for initialising, so the user is told directly,
                // whatever the error code.
                toast(R.string.onte_make_sure_lock_nearby);
                break;
            case UNLOCK:
                if (session.getILockUnlock() != null) {
                    if (noAnswer) {
                        session.getILockUnlock().onFinish();
                    } else {
                        session.getILockUnlock().onFail();
                    }
                }
                break;
            case DELETE_LOCK:
                if (session.getILockDeleteLock() != null) {
                    if (noAnswer) {
                        session.getILockDeleteLock().onFinish();
                    } else {
                        session.getILockDeleteLock().onFail();
                    }
                }
                break;
            case DELETE_KEYBOARD_PWD:
                if (session.getILockDeleteKeyboardPwd() != null) {
                    session.getILockDeleteKeyboardPwd().onFail();
                }
                break;
            case GET_OPERATE_LOG:
                if (session.getILockGetOperateLog() != null) {
                    session.getILockGetOperateLog().onFail();
                }
                break;
            case GET_LOCK_BATTERY:
                if (session.getILockGetBattery() != null) {
                    session.getILockGetBattery().onFail();
                }
                break;
            case GET_LOCK_TIME:
                if (session.getILockGetTime() != null) {
                    session.getILockGetTime().onFail();
                }
                break;
            case SET_LOCK_TIME:
                if (session.getILockSetTime() != null) {
                    session.getILockSetTime().onFail();
                }
                break;
            default:
                break;
        }
    }

    private void toast(int resId) {
        // Toasts use the application context because no activity is at hand here.
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Screens are started from outside an activity here, so in a new task.
     */
    private Context newTaskContext() {
        // Only startActivity(Intent) is overridden; every intent started this way gets
        // FLAG_ACTIVITY_NEW_TASK, and other calls go to mContext unchanged.
        return new ContextWrapper(mContext) {
            @Override
            public void startActivity(Intent intent) {
                super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
    }
}
