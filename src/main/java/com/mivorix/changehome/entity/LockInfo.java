/*
 * Holds one lock's record as plain properties: identifiers, names, MAC, owner, model, creation
 * time, status flags, bolt state and temperature. Every field is a boxed or reference type, so
 * null means a value was never supplied and stays distinct from false or 0. Accessors copy values
 * in and out without checks, and toString lists all fourteen fields.
 */
package com.mivorix.changehome.entity;

public class LockInfo {

    /** id锁号 */
    private String id;
    /** 锁的名称 */
    private String name;
    /**
     * A second name string kept beside name; nothing here falls back from one to the other.
     */
    private String alias;
    /** 锁的MAC地址 */
    private String mac;
    /** 锁的归属者 */
    private String userId;
    /** 锁的型号 */
    private String modelId;
    /** 锁的创建日期 */
    private Long createDate;
    /** 是否删除 */
    private Boolean deleted;
    /** 是否冻结 */
    private Boolean freezed;
    /** 是否在蓝牙上完成初始化 */
    private Boolean hasBluetoothInit;
    /** 是否在远程服务端上完成初始化 */
    private Boolean hasRemoteInit;
    /** 门锁状态 */
    private Integer boltStatus;
    /** 儿童锁是否开启 */
    private Boolean childrenLocked;
    /** 门锁内部温度 */
    private Float temperatureValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    /**
     * This and the other Boolean getters return the wrapper as stored. Using one directly in an if
     * or with ! unboxes it and throws NullPointerException when the flag was never set, so use
     * Boolean.TRUE.equals(...) where null is possible.
     */
    public Boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean isFreezed() {
        return freezed;
    }

    public void setFreezed(Boolean freezed) {
        this.freezed = freezed;
    }

    public Boolean isHasBluetoothInit() {
        return hasBluetoothInit;
    }

    public void setHasBluetoothInit(Boolean hasBluetoothInit) {
        this.hasBluetoothInit = hasBluetoothInit;
    }

    public Boolean isHasRemoteInit() {
        return hasRemoteInit;
    }

    public void setHasRemoteInit(Boolean hasRemoteInit) {
        this.hasRemoteInit = hasRemoteInit;
    }

    /**
     * Null when unset; this class attaches no meaning to particular values.
     */
    public Integer getBoltStatus() {
        return boltStatus;
    }

    public void setBoltStatus(Integer boltStatus) {
        this.boltStatus = boltStatus;
    }

    public Boolean isChildrenLocked() {
        return childrenLocked;
    }

    public void setChildrenLocked(Boolean childrenLocked) {
        this.childrenLocked = childrenLocked;
    }

    public Float getTemperatureValue() {
        return temperatureValue;
    }

    /**
     * Accepts null and any float, including NaN; no range is enforced.
     */
    public void setTemperatureValue(Float temperatureValue) {
        this.temperatureValue = temperatureValue;
    }

    /**
     * String fields are wrapped in single quotes and boxed ones are not, so an unset name prints
     * as name='null' while an unset boltStatus prints as boltStatus=null.
     */
    @Override
    public String toString() {
        return "LockInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", alias='" + alias + '\'' +
                ", mac='" + mac + '\'' +
                ", userId='" + userId + '\'' +
                ", modelId='" + modelId + '\'' +
                ", createDate=" + createDate +
                ", deleted=" + deleted +
                ", freezed=" + freezed +
                ", hasBluetoothInit=" + hasBluetoothInit +
                ", hasRemoteInit=" + hasRemoteInit +
                ", boltStatus=" + boltStatus +
                ", childrenLocked=" + childrenLocked +
                ", temperatureValue=" + temperatureValue +
                '}';
    }
}
