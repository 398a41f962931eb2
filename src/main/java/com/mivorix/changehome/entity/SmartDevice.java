/*
 * Describes one device: id, name, image URL, model, two extra string fields, a numeric type, a
 * lock init type, a second device id and an online flag. All fields are settable without checks.
 * Only the online flag has a default other than null, and toString prints every field.
 */
package com.mivorix.changehome.entity;

public class SmartDevice {
    /** 设备标识*/
    private String id;
    /** 设备名字*/
    private String name;
    /** 设备图片URL*/
    private String img;
    /** 设备型号 */
    private String modelName;
    /**
     * Two free string slots; nothing in this class gives them a meaning.
     */
    private String exField1;
    private String exField2;
    /** 设备类型 */
    private Integer deviceType;
    /** 门锁的初始化类型 */
    private String lockInitType;

    /**
     * A second identifier kept separate from id; nothing here keeps the two in step.
     */
    private String tuyaDeviceId;

    /**
     * Starts true, so an object made with the implicit constructor counts as online until
     * setOnline(false) is called.
     */
    private boolean isOnline = true;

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getExField1() {
        return exField1;
    }

    public void setExField1(String exField1) {
        this.exField1 = exField1;
    }

    public String getExField2() {
        return exField2;
    }

    public void setExField2(String exField2) {
        this.exField2 = exField2;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public String getLockInitType() {
        return lockInitType;
    }

    public void setLockInitType(String lockInitType) {
        this.lockInitType = lockInitType;
    }

    public String getTuyaDeviceId() {
        return tuyaDeviceId;
    }

    public void setTuyaDeviceId(String tuyaDeviceId) {
        this.tuyaDeviceId = tuyaDeviceId;
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * The setter setOnline with the getter isOnline gives a bean property called online, not
     * isOnline.
     */
    public void setOnline(boolean online) {
        isOnline = online;
    }

    @Override
    public String toString() {
        return "SmartDevice{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", modelName='" + modelName + '\'' +
                ", exField1='" + exField1 + '\'' +
                ", exField2='" + exField2 + '\'' +
                ", deviceType=" + deviceType +
                ", lockInitType='" + lockInitType + '\'' +
                ", tuyaDeviceId='" + tuyaDeviceId + '\'' +
                ", isOnline=" + isOnline +
                '}';
    }
}
