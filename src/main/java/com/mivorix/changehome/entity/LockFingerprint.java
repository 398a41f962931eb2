/*
 * Holds one fingerprint record of a lock as plain settable fields. The id, creation time, name and
 * forced flag can be read back; the lock id, fingerprint number and deleted flag have setters
 * alone.
 */
package com.mivorix.changehome.entity;

/**
 * One fingerprint of a lock. Every field stays null until its setter runs.
 */
public class LockFingerprint {

    /** 指纹id */
    private String id;
    /** 锁id */
    private String lockId;
    /** 指纹编号 */
    private String fingerprintNo;
    /** 创建时间（毫秒） */
    private Long createDate;
    /** 是否已删除 */
    private Boolean deleted;
    /** 指纹名 */
    private String alias;
    /** 是否胁迫指纹 */
    private Boolean forced;

    public LockFingerprint() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public void setFingerprintNo(String fingerprintNo) {
        this.fingerprintNo = fingerprintNo;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Returns a Boolean, not a boolean, so it is null until setForced runs, and a condition such
     * as if (fp.isForced()) then throws NullPointerException.
     */
    public Boolean isForced() {
        return forced;
    }

    public void setForced(Boolean forced) {
        this.forced = forced;
    }
}
