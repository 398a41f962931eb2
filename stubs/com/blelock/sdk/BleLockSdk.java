// Stand-in for the Bluetooth lock SDK and the lock it talks to (a device; no registry serves it):
// scans for, connects to and commands one simulated lock (SimulatedLock) over a pretend radio, and
// reports each result to the one BleLockCallback the app registers, on the main thread.
package com.blelock.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

public class BleLockSdk {

    /** connect found no such lock in range */
    public static final int ERROR_OUT_OF_RANGE = 1;
    /** a command was sent with no lock connected */
    public static final int ERROR_NOT_CONNECTED = 2;
    /** init on a lock that is bound already */
    public static final int ERROR_ALREADY_BOUND = 3;
    /** the lock did not answer a command (it is not bound, e.g. reset by hand); it is dropped */
    public static final int ERROR_NO_ANSWER = 4;

    private static final long RADIO_MS = 200;
    private static final long SCAN_INTERVAL_MS = 1000;
    private static final long TIMEOUT_MS = 3000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** A lock of its own for each SDK (each app run), with a MAC of its own. */
    private final SimulatedLock mLock = newLock();
    private BleLockCallback mCallback;
    private String mConnectedMac;

    private final Runnable mScanTick = new Runnable() {
        @Override
        public void run() {
            if (mLock.isInRange()) {
                mCallback.onScanResult(mLock.getMac(), mLock.getName(), -60, !mLock.isBound());
            }
            mHandler.postDelayed(this, SCAN_INTERVAL_MS);
        }
    };

    private static SimulatedLock newLock() {
        int serial = new Random().nextInt(0x1000000);
        String hex = String.format("%06X", serial);
        return new SimulatedLock("C4:7F:51:" + hex.substring(0, 2) + ":" + hex.substring(2, 4) + ":"
                + hex.substring(4), "M201_" + hex.toLowerCase());
    }

    public void setListener(BleLockCallback callback) {
        mCallback = callback;
    }

    /**
     * The lock this SDK talks to, for tests: place it in or out of range, read its state.
     */
    public SimulatedLock getLock() {
        return mLock;
    }

    public void requestBleEnable(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    /**
     * The real SDK binds its Bluetooth service here; this one's radio runs in process.
     */
    public void startBleService(Context context) {
    }

    public void startScan() {
        mHandler.removeCallbacks(mScanTick);
        mHandler.post(mScanTick);
    }

    public void stopScan() {
        mHandler.removeCallbacks(mScanTick);
    }

    public void connect(LockDevice device) {
        connect(device.getDevice().getAddress());
    }

    public void connect(final String mac) {
        if (mac != null && mac.equalsIgnoreCase(mLock.getMac()) && mLock.isInRange()) {
            mHandler.postDelayed(() -> {
                mConnectedMac = mLock.getMac();
                mCallback.onConnected(mConnectedMac);
            }, RADIO_MS);
        } else {
            mHandler.postDelayed(() -> mCallback.onError(mac, ERROR_OUT_OF_RANGE), TIMEOUT_MS);
        }
    }

    /**
     * A link lasts while the lock stays in range; it is found lost when next used.
     */
    public boolean isConnected(String mac) {
        return linkAlive() && mConnectedMac.equalsIgnoreCase(mac);
    }

    private boolean linkAlive() {
        if (mConnectedMac != null && !mLock.isInRange()) {
            drop();
        }
        return mConnectedMac != null;
    }

    /**
     * Initialises the connected lock (INIT_LOCK): it binds to this admin and hands its lock data.
     */
    public void initLock() {
        if (!linked()) {
            return;
        }
        mHandler.postDelayed(() -> {
            String lockData = mLock.init();
            if (lockData == null) {
                mCallback.onError(mConnectedMac, ERROR_ALREADY_BOUND);
            } else {
                mCallback.onLockInitialised(mConnectedMac, lockData);
            }
        }, RADIO_MS);
    }

    public void adminUnlock(String token, String lockId) {
        send(() -> {
            mLock.unlock();
            mCallback.onUnlocked(mConnectedMac);
        });
    }

    public void deleteKeyboardPwd(String token, String lockId, int keyboardPwdType, final String password) {
        send(() -> {
            mLock.deleteKeyboardPwd(password);
            mCallback.onKeyboardPwdDeleted(mConnectedMac, password);
        });
    }

    public void getOperateLog(String token, String lockId) {
        send(() -> mCallback.onOperateLog(mConnectedMac, mLock.readRecords()));
    }

    public void getBatteryLevel() {
        send(() -> mCallback.onBatteryLevel(mConnectedMac, mLock.getBattery()));
    }

    /**
     * Resets the lock to setting mode; it then drops the link.
     */
    public void deleteLock(String token, String lockId) {
        send(() -> {
            String mac = mConnectedMac;
            mLock.reset();
            mCallback.onLockDeleted(mac);
            drop();
        });
    }

    public void getLockTime(String token, String lockId) {
        send(() -> mCallback.onLockTime(mConnectedMac, mLock.getTime()));
    }

    public void setLockTime(String token, String lockId, final long timeMillis) {
        send(() -> {
            mLock.setTime(timeMillis);
            mCallback.onLockTimeSet(mConnectedMac);
        });
    }

    /**
     * Reports ERROR_NOT_CONNECTED when no lock is linked.
     */
    private boolean linked() {
        if (linkAlive()) {
            return true;
        }
        mHandler.post(() -> mCallback.onError(mConnectedMac, ERROR_NOT_CONNECTED));
        return false;
    }

    /**
     * Sends a command to the linked lock. Only a bound lock answers; otherwise the command times
     * out and the link is dropped.
     */
    private void send(Runnable answer) {
        if (!linked()) {
            return;
        }
        if (mLock.isBound()) {
            mHandler.postDelayed(answer, RADIO_MS);
        } else {
            mHandler.postDelayed(() -> {
                String mac = mConnectedMac;
                mCallback.onError(mac, ERROR_NO_ANSWER);
                drop();
            }, TIMEOUT_MS);
        }
    }

    private void drop() {
        String mac = mConnectedMac;
        mConnectedMac = null;
        if (mac != null) {
            mCallback.onDisconnected(mac);
        }
    }
}
