/*
 * Holds the key and lock data of one Bluetooth key as mutable fields filled by setters. Only four
 * values can be read back: the lock id, the MAC, the admin flag and the battery level. Every other
 * field has a setter alone. Unlike the other entities here, the numeric and flag fields are
 * primitives, so an unset one reads as 0 or false rather than null, while the string fields start
 * null.
 */
package com.mivorix.changehome.entity;

/**
 * The Bluetooth key of the lock being viewed (MyApplication.CURRENT_KEY). Bluetooth operations
 * take its MAC and lock id.
 */
public class LockKey {

    /** 锁id */
    private String lockId;
    /** 锁MAC地址 */
    private String lockMac;
    /** 是否管理员钥匙 */
    private boolean admin;
    /** 电量（百分比） */
    private int electricQuantity;
    /** 锁序列号 */
    private String serialNumber;
    /** 钥匙状态 */
    private String keyStatus;
    /** 钥匙id */
    private int keyId;
    /** 锁版本信息（JSON） */
    private String lockVersion;
    /** 锁名 */
    private String lockName;
    /** 锁别名 */
    private String lockAlias;
    private int lockFlagPos;
    /** 管理员密码 */
    private String adminPwd;
    private String lockKey;
    private String noKeyPwd;
    /** 清空码 */
    private String deletePwd;
    private String pwdInfo;
    private long timestamp;
    private String aesKeyStr;
    /** 生效时间（毫秒） */
    private long startDate;
    /** 失效时间（毫秒） */
    private long endDate;
    private int specialValue;
    /** 时区偏移 */
    private int timezoneRawOffset;
    private int keyRight;
    /** 型号 */
    private String modelNum;
    /** 硬件版本 */
    private String hardwareRevision;
    /** 固件版本 */
    private String firmwareRevision;
    /** 备注（家庭名） */
    private String remarks;
    /** 是否允许远程开锁 */
    private boolean allowRemoteUnlock;

    /**
     * Creates an empty key that callers fill field by field; nothing here checks that the lock id
     * or MAC was set before they are read.
     */
    public LockKey() {
    }

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    /**
     * Returns the MAC exactly as set, with no format check; it is null on a new key.
     */
    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    /**
     * Is false on a new key, so a key reads as non-admin until setAdmin(true) runs.
     */
    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /**
     * Returns the percentage as stored, since no setter clamps it to 0 to 100. A key also reports
     * 0 before setElectricQuantity runs, so 0 alone cannot tell an empty battery from an unset
     * value.
     */
    public int getElectricQuantity() {
        return electricQuantity;
    }

    public void setElectricQuantity(int electricQuantity) {
        this.electricQuantity = electricQuantity;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setKeyStatus(String keyStatus) {
        this.keyStatus = keyStatus;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public void setLockVersion(String lockVersion) {
        this.lockVersion = lockVersion;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public void setLockAlias(String lockAlias) {
        this.lockAlias = lockAlias;
    }

    public void setLockFlagPos(int lockFlagPos) {
        this.lockFlagPos = lockFlagPos;
    }

    public void setAdminPwd(String adminPwd) {
        this.adminPwd = adminPwd;
    }

    public void setLockKey(String lockKey) {
        this.lockKey = lockKey;
    }

    public void setNoKeyPwd(String noKeyPwd) {
        this.noKeyPwd = noKeyPwd;
    }

    public void setDeletePwd(String deletePwd) {
        this.deletePwd = deletePwd;
    }

    public void setPwdInfo(String pwdInfo) {
        this.pwdInfo = pwdInfo;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAesKeyStr(String aesKeyStr) {
        this.aesKeyStr = aesKeyStr;
    }

    /**
     * Start and end are set separately, and nothing checks that start comes before end.
     */
    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setSpecialValue(int specialValue) {
        this.specialValue = specialValue;
    }

    public void setTimezoneRawOffset(int timezoneRawOffset) {
        this.timezoneRawOffset = timezoneRawOffset;
    }

    public void setKeyRight(int keyRight) {
        this.keyRight = keyRight;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    public void setFirmwareRevision(String firmwareRevision) {
        this.firmwareRevision = firmwareRevision;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Stays false, like admin, until it is set.
     */
    public void setAllowRemoteUnlock(boolean allowRemoteUnlock) {
        this.allowRemoteUnlock = allowRemoteUnlock;
    }
}
