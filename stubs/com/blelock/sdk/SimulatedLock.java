// Stand-in for the Bluetooth lock SDK and the lock it talks to (a device; no registry serves it):
// the simulated lock itself, its state and what it does with each command. Tests reach it through
// BleLockSdk.getLock().
package com.blelock.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimulatedLock {

    public static final int RECORD_APP_UNLOCK = 1;
    public static final int RECORD_KEYBOARD_UNLOCK = 4;

    private final String mMac;
    private final String mName;
    private int mBattery = 86;
    private boolean mInRange = true;
    private boolean mBound;
    private String mAdminPwd;
    /** password -> keyboard password type */
    private final Map<String, Integer> mKeyboardPwds = new LinkedHashMap<>();
    private final List<JSONObject> mRecords = new ArrayList<>();
    private long mClockOffset;

    public SimulatedLock(String mac, String name) {
        mMac = mac;
        mName = name;
    }

    public String getMac() {
        return mMac;
    }

    public String getName() {
        return mName;
    }

    public boolean isInRange() {
        return mInRange;
    }

    public void setInRange(boolean inRange) {
        mInRange = inRange;
    }

    public boolean isBound() {
        return mBound;
    }

    public int getBattery() {
        return mBattery;
    }

    public void setBattery(int battery) {
        mBattery = battery;
    }

    public Map<String, Integer> getKeyboardPwds() {
        return mKeyboardPwds;
    }

    public List<JSONObject> getRecords() {
        return mRecords;
    }

    public long getTime() {
        return System.currentTimeMillis() + mClockOffset;
    }

    public void setTime(long timeMillis) {
        mClockOffset = timeMillis - System.currentTimeMillis();
    }

    /**
     * Binds the lock to a new admin; returns its lock data, or null when it is bound already.
     */
    String init() {
        if (mBound) {
            return null;
        }
        mBound = true;
        mAdminPwd = String.valueOf(1000000 + new SecureRandom().nextInt(9000000));
        JSONObject data = new JSONObject();
        try {
            data.put("lockMac", mMac).put("lockName", mName).put("electricQuantity", mBattery)
                    .put("adminPwd", mAdminPwd);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data.toString();
    }

    /**
     * Back to setting mode, as a reset on the lock or a delete over Bluetooth does.
     */
    public void reset() {
        mBound = false;
        mAdminPwd = null;
        mKeyboardPwds.clear();
        mRecords.clear();
    }

    void unlock() {
        record(RECORD_APP_UNLOCK, null);
    }

    /**
     * A keyboard password as the lock has it (from its keypad or an earlier session).
     */
    public void addKeyboardPwd(int type, String password) {
        mKeyboardPwds.put(password, type);
    }

    /**
     * Someone types a password on the keypad; opens (and logs it) if the lock holds it.
     */
    public boolean enterPassword(String password) {
        boolean valid = mBound && (password.equals(mAdminPwd) || mKeyboardPwds.containsKey(password));
        if (valid) {
            record(RECORD_KEYBOARD_UNLOCK, password);
        }
        return valid;
    }

    void deleteKeyboardPwd(String password) {
        mKeyboardPwds.remove(password);
    }

    /**
     * Reads the records out of the lock, which then forgets them.
     */
    String readRecords() {
        if (mRecords.isEmpty()) {
            return "";
        }
        String log = new JSONArray(mRecords).toString();
        mRecords.clear();
        return log;
    }

    private void record(int type, String password) {
        JSONObject record = new JSONObject();
        try {
            record.put("lockMac", mMac).put("recordType", type).put("password", password)
                    .put("operateDate", getTime()).put("electricQuantity", mBattery);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mRecords.add(record);
    }
}
