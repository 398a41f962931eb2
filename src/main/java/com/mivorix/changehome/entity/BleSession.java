/*
 * Holds the inputs for one lock request: the Operation to perform, the lock's MAC address, and an
 * optional lock id, admin flag and keyboard password with its type, plus one listener slot for
 * each kind of result. getInstance creates a fresh object with only the operation and MAC filled
 * in. Every other field keeps its Java default (null, false or 0) until a setter runs. Nothing
 * here links the chosen operation to a matching listener, so code that reads a listener getter
 * must allow for null.
 */
package com.mivorix.changehome.entity;

import com.mivorix.changehome.lock.ILockDeleteKeyboardPwd;
import com.mivorix.changehome.lock.ILockDeleteLock;
import com.mivorix.changehome.lock.ILockGetBattery;
import com.mivorix.changehome.lock.ILockGetOperateLog;
import com.mivorix.changehome.lock.ILockGetTime;
import com.mivorix.changehome.lock.ILockSetTime;
import com.mivorix.changehome.lock.ILockUnlock;

public class BleSession {

    private Operation operation;
    private String lockMac;
    private String lockId;
    private boolean isAdmin;
    /**
     * Stays 0 when no setter runs; this class gives 0 no special meaning.
     */
    private int keyboardPwdType;
    private String keyboardPwd;

    /**
     * Each listener slot is set and read on its own: a setter called with null empties the slot,
     * and any number of slots may be filled at the same time.
     */
    private ILockGetBattery mILockGetBattery;
    private ILockGetTime mILockGetTime;
    private ILockSetTime mILockSetTime;
    private ILockGetOperateLog mILockGetOperateLog;
    private ILockDeleteKeyboardPwd mILockDeleteKeyboardPwd;
    private ILockDeleteLock mILockDeleteLock;
    private ILockUnlock mILockUnlock;

    /**
     * A factory, not a singleton: each call allocates a new session, so two calls with the same
     * arguments give two separate objects, and setters on one never affect the other.
     */
    public static BleSession getInstance(Operation operation, String lockMac) {
        BleSession bleSession = new BleSession();
        bleSession.setOperation(operation);
        bleSession.setLockMac(lockMac);
        return bleSession;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    /**
     * The accessor pair isAdmin/setAdmin exposes a bean property named admin, while the field
     * itself is called isAdmin.
     */
    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public int getKeyboardPwdType() {
        return keyboardPwdType;
    }

    public void setKeyboardPwdType(int keyboardPwdType) {
        this.keyboardPwdType = keyboardPwdType;
    }

    public String getKeyboardPwd() {
        return keyboardPwd;
    }

    public void setKeyboardPwd(String keyboardPwd) {
        this.keyboardPwd = keyboardPwd;
    }

    public ILockDeleteLock getILockDeleteLock() {
        return mILockDeleteLock;
    }

    public void setILockDeleteLock(ILockDeleteLock ILockDeleteLock) {
        mILockDeleteLock = ILockDeleteLock;
    }

    public ILockUnlock getILockUnlock() {
        return mILockUnlock;
    }

    public void setILockUnlock(ILockUnlock ILockUnlock) {
        mILockUnlock = ILockUnlock;
    }

    public ILockGetBattery getILockGetBattery() {
        return mILockGetBattery;
    }

    public void setILockGetBattery(ILockGetBattery ILockGetBattery) {
        mILockGetBattery = ILockGetBattery;
    }

    public ILockGetTime getILockGetTime() {
        return mILockGetTime;
    }

    public void setILockGetTime(ILockGetTime ILockGetTime) {
        mILockGetTime = ILockGetTime;
    }

    public ILockSetTime getILockSetTime() {
        return mILockSetTime;
    }

    public void setILockSetTime(ILockSetTime ILockSetTime) {
        mILockSetTime = ILockSetTime;
    }

    public ILockGetOperateLog getILockGetOperateLog() {
        return mILockGetOperateLog;
    }

    public void setILockGetOperateLog(ILockGetOperateLog ILockGetOperateLog) {
        mILockGetOperateLog = ILockGetOperateLog;
    }

    public ILockDeleteKeyboardPwd getILockDeleteKeyboardPwd() {
        return mILockDeleteKeyboardPwd;
    }

    public void setILockDeleteKeyboardPwd(ILockDeleteKeyboardPwd ILockDeleteKeyboardPwd) {
        mILockDeleteKeyboardPwd = ILockDeleteKeyboardPwd;
    }
}
