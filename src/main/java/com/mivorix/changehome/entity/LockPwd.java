package com.mivorix.changehome.entity;

/**
 * One keyboard password of a lock. Every field stays null until its setter runs, so the
 * Integer and Boolean getters may return null.
 */
public class LockPwd {

    /** 密码id */
    private String id;
    /** 密码名 */
    private String alias;
    /** 密码 */
    private String password;
    /** 锁id */
    private String lockId;
    /** 密码类型：1 限时，2 永久，3 单次 */
    private Integer type;
    /** 创建时间（毫秒） */
    private Long createDate;
    /** 是否胁迫密码 */
    private Boolean forced;
    /** 生效时间（毫秒） */
    private Long beginDate;
    /** 失效时间（毫秒） */
    private Long endDate;
    /** 是否在锁上本地添加 */
    private Boolean local;
    /** 密码状态：0 已删除，1 未使用，2 已过期，3 使用中 */
    private Integer status;

    public LockPwd() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public void setForced(Boolean forced) {
        this.forced = forced;
    }

    public Long getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Long beginDate) {
        this.beginDate = beginDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public Boolean isLocal() {
        return local;
    }

    public void setLocal(Boolean local) {
        this.local = local;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
