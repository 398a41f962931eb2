/*
 * Reads the current lock's clock when the screen opens and, on the sync button, writes the phone's
 * time to it, showing a loading dialog until the lock answers. Each request first fills
 * MyApplication.bleSession with the operation, lock MAC, lock id and a callback, and then either
 * sends the command or only connects. BleLockListener later reads that session to pick the command
 * and the callback, so the session must be filled before the SDK call. Callbacks are moved onto
 * the UI thread, where they stop the dialog and either show a time or ask the user to keep the
 * lock nearby.
 */
package com.mivorix.changehome.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.app.MyApplication;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.constant.BleConstant;
import com.mivorix.changehome.entity.LockKey;
import com.mivorix.changehome.entity.Operation;
import com.mivorix.changehome.lock.ILockGetTime;
import com.mivorix.changehome.lock.ILockSetTime;
import com.mivorix.changehome.util.date.DateUtil;
import com.mivorix.changehome.util.storage.PeachPreference;

/**
 * Shows the clock of the current Bluetooth lock (MyApplication.CURRENT_KEY) and sets it to the
 * phone's time. Like the other lock operations, each command runs at once when the lock is
 * connected, else it waits on the shared session until connect succeeds.
 */
public class LockTimeActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvLockTime;
    private Button mBtnSync;

    /**
     * Read once when the screen object is built, so reassigning MyApplication.CURRENT_KEY
     * afterwards does not change which lock this screen talks to.
     */
    private LockKey mKey = MyApplication.CURRENT_KEY;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_time;
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.page_title)).setText(R.string.lock_time);
        findView(R.id.page_action).setVisibility(View.GONE);

        mTvLockTime = findView(R.id.tv_lock_time);
        mBtnSync = findView(R.id.btn_lock_time_sync);
    }

    @Override
    protected void initListener() {
        mBtnSync.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // BaseActivity calls this after initListener, so the read starts on every creation of the
        // screen, before the user can press sync.
        readLockTime();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_lock_time_sync) {
            setLockTime();
        }
    }

    private void readLockTime() {
        showLoading();
        // The session is filled first because a connected lock may answer at once, and an
        // unconnected one runs whatever operation the session holds when onConnected fires.
        setGetLockTimeCallback();
        if (MyApplication.sPPLOCK.isConnected(mKey.getLockMac())) {
            MyApplication.sPPLOCK.getLockTime(PeachPreference.getAccountToken(), mKey.getLockId());
        } else {
            // Only connects; BleLockListener.onConnected then sends GET_LOCK_TIME using the lock
            // id stored in the session.
            MyApplication.sPPLOCK.connect(mKey.getLockMac());
        }
    }

    private void setGetLockTimeCallback() {
        // This replaces whatever an earlier screen left in the shared session, and it also decides
        // which callback BleLockListener.onError reports to.
        MyApplication.bleSession.setOperation(Operation.GET_LOCK_TIME);
        MyApplication.bleSession.setLockMac(mKey.getLockMac());
        MyApplication.bleSession.setLockId(mKey.getLockId());
        MyApplication.bleSession.setILockGetTime(new ILockGetTime() {
            @Override
            public void onSuccess(final long millisSince2000) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        // The listener passes the lock's millis minus MILLIS_2000, so adding it
                        // back restores the lock's value: a report of T arrives as T − MILLIS_2000
                        // and is shown as T.
                        showLockTime(BleConstant.MILLIS_2000 + millisSince2000);
                    }
                });
            }

            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        toast(R.string.onte_make_sure_lock_nearby);
                    }
                });
            }
        });
    }

    /**
     * The phone's time is taken once, when the command is sent, and shown after the lock accepts
     * it.
     */
    private void setLockTime() {
        final long phoneTime = DateUtil.getCurTimeMillis();
        showLoading();
        setSetLockTimeCallback(phoneTime);
        if (MyApplication.sPPLOCK.isConnected(mKey.getLockMac())) {
            MyApplication.sPPLOCK.setLockTime(PeachPreference.getAccountToken(), mKey.getLockId(), phoneTime);
        } else {
            // In this branch the command comes from BleLockListener.onConnected, which sends the
            // time it reads at connect rather than phoneTime; on success the screen still shows
            // phoneTime.
            MyApplication.sPPLOCK.connect(mKey.getLockMac());
        }
    }

    private void setSetLockTimeCallback(final long phoneTime) {
        // SET_LOCK_TIME must be stored before connect, or onConnected would run the previous
        // operation.
        MyApplication.bleSession.setOperation(Operation.SET_LOCK_TIME);
        MyApplication.bleSession.setLockMac(mKey.getLockMac());
        MyApplication.bleSession.setLockId(mKey.getLockId());
        MyApplication.bleSession.setILockSetTime(new ILockSetTime() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        showLockTime(phoneTime);
                        toastSuccess();
                    }
                });
            }

            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        toast(R.string.onte_make_sure_lock_nearby);
                    }
                });
            }
        });
    }

    private void showLockTime(long timeMillis) {
        // HH is the 24-hour field, so no AM/PM marker is needed.
        mTvLockTime.setText(DateUtil.getDateToString(timeMillis, "yyyy-MM-dd HH:mm:ss"));
    }
}
