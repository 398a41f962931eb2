/*
 * Holds one IC card record of a lock as plain settable fields. Only the id, creation time and name
 * can be read back; the lock id, card number, deleted flag and type have setters alone.
 */
package com.mivorix.changehome.entity;

/**
 * One IC card of a lock. Every field stays null until its setter runs.
 */
public class LockCard {

    /** 卡id */
    private String id;
    /** 锁id */
    private String lockId;
    /** 卡号 */
    private String cardNo;
    /** 创建时间（毫秒） */
    private Long createDate;
    /** 是否已删除 */
    private Boolean deleted;
    /** 卡名 */
    private String alias;
    /** 卡类型 */
    private Integer type;

    public LockCard() {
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

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * Returns the boxed creation time, which is null until setCreateDate runs, so unboxing it to a
     * long needs a null check first.
     */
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

    public void setType(Integer type) {
        this.type = type;
    }
}
