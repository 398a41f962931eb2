/*
 * Holds one entry of a lock's operation history: who started it, who received it, the lock and
 * source names, a text, a timestamp and an integer type code. getTypeName turns that code into a
 * localized label by mapping it to a string resource id and reading that id from the application's
 * resources, and toString calls it too. Both therefore need BaseApplication.getApplication() to
 * return a live application, while the plain fields can be set and read without it. The label is
 * worked out from type on each call, so it follows the current type and resource configuration.
 */
package com.mivorix.changehome.entity;

import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseApplication;

public class LockOperateLog {

    /** 操作id */
    private String id;
    /** 锁名 */
    private String lockName;
    /** 操作发起者昵称 */
    private String producerNickname;
    /** 操作发起者头像 */
    private String producerAvatar;
    /** 操作接收者昵称 */
    private String consumerNickname;
    /** 操作接收者头像 */
    private String consumerAvatar;
    /**
     * Stored and printed as given; no label or lookup is derived from it.
     */
    private String sourceName;
    /** 操作描述 */
    private String text;
    /** 操作日期 */
    private Long createDate;
    /** 操作类型 */
    private Integer type;

    /** 操作类型名称 */
    private String typeName;

    /**
     * Leaves every field null, so getTypeName returns an empty string until type is set.
     */
    public LockOperateLog() {
    }

    /**
     * Takes ten values in field order from id to type; there is no typeName parameter, because the
     * label is derived from type.
     */
    public LockOperateLog(String id, String lockName, String producerNickname, String producerAvatar, String consumerNickname, String consumerAvatar, String sourceName, String text, Long createDate, Integer type) {
        this.id = id;
        this.lockName = lockName;
        this.producerNickname = producerNickname;
        this.producerAvatar = producerAvatar;
        this.consumerNickname = consumerNickname;
        this.consumerAvatar = consumerAvatar;
        this.sourceName = sourceName;
        this.text = text;
        this.createDate = createDate;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public String getProducerNickname() {
        return producerNickname;
    }

    public void setProducerNickname(String producerNickname) {
        this.producerNickname = producerNickname;
    }

    public String getProducerAvatar() {
        return producerAvatar;
    }

    public void setProducerAvatar(String producerAvatar) {
        this.producerAvatar = producerAvatar;
    }

    public String getConsumerNickname() {
        return consumerNickname;
    }

    public void setConsumerNickname(String consumerNickname) {
        this.consumerNickname = consumerNickname;
    }

    public String getConsumerAvatar() {
        return consumerAvatar;
    }

    public void setConsumerAvatar(String consumerAvatar) {
        this.consumerAvatar = consumerAvatar;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Maps each type code from 1 to 27 to one string resource. Any other value, including null and
     * 0, leaves the id at 0 and yields an empty string.
     */
    public String getTypeName() {
        // 0 serves as the no-match marker; Android resource ids are never 0, so it cannot clash
        // with a real entry.
        int operateTypeIntId = 0;
        // Null is mapped to 0 before the switch, because switching on a null Integer would unbox
        // it and throw NullPointerException; 0 then matches no case.
        switch (type == null ? 0 : type){
            case 1:
                operateTypeIntId = R.string.lock_bind;
                break;
            case 2:
                operateTypeIntId = R.string.key_sent;
                break;
            case 3:
                operateTypeIntId = R.string.key_unlock;
                break;
            case 4:
                operateTypeIntId = R.string.added_password;
                break;
            case 5:
                operateTypeIntId = R.string.added_fingerprint;
                break;
            case 6:
                operateTypeIntId = R.string.deleted_fingerprint;
                break;
            case 7:
                operateTypeIntId = R.string.deleted_password;
                break;
            case 8:
                operateTypeIntId = R.string.report_password;
                break;
            case 9:
                operateTypeIntId = R.string.added_card;
                break;
            case 10:
                operateTypeIntId = R.string.deleted_card;
                break;
            case 11:
                operateTypeIntId = R.string.deleted_lock;
                break;
            case 12:
                operateTypeIntId = R.string.unlock_password;
                break;
            case 13:
                operateTypeIntId = R.string.key_deleted;
                break;
            case 14:
                operateTypeIntId = R.string.unlock_fingerprint;
                break;
            case 15:
                operateTypeIntId = R.string.unlock_card;
                break;
            case 16:
                operateTypeIntId = R.string.empty_card;
                break;
            case 17:
                operateTypeIntId = R.string.empty_fingerprint;
                break;
            case 18:
                operateTypeIntId = R.string.empty_password;
                break;
            case 19:
                operateTypeIntId = R.string.unlock_with_mechanical_key;
                break;
            case 20:
                operateTypeIntId = R.string.modify_admin_password;
                break;
            case 21:
                operateTypeIntId = R.string.generate_admin_password;
                break;
            case 22:
                operateTypeIntId = R.string.settings_update_active;
                break;
            case 23:
                operateTypeIntId = R.string.settings_update_doorbell_sound;
                break;
            case 24:
                operateTypeIntId = R.string.settings_update_tips_volume;
                break;
            case 25:
                operateTypeIntId = R.string.settings_update_language;
                break;
            case 26:
                operateTypeIntId = R.string.settings_update_two_factor_auth;
                break;
            case 27:
                operateTypeIntId = R.string.unlock_remote;
                break;
        }
        // Resources are read only when a case matched. For type 3 the text of R.string.key_unlock
        // is returned in the current locale, while for type null or 28 the empty string comes back
        // with no resource lookup.
        return operateTypeIntId == 0 ? "" : BaseApplication.getApplication().getResources().getString(operateTypeIntId);
    }

    /**
     * Includes getTypeName(), so logging an entry with a recognised type reads application
     * resources; createDate is printed inside quotes as a number.
     */
    @Override
    public String toString() {
        return "LockOperateLog{" +
                "id='" + id + '\'' +
                ", lockName='" + lockName + '\'' +
                ", producerNickname='" + producerNickname + '\'' +
                ", producerAvatar='" + producerAvatar + '\'' +
                ", consumerNickname='" + consumerNickname + '\'' +
                ", consumerAvatar='" + consumerAvatar + '\'' +
                ", sourceName='" + sourceName + '\'' +
                ", text='" + text + '\'' +
                ", createDate='" + createDate + '\'' +
                ", type=" + type + '\'' +
                ", typeName=" + getTypeName() +
                '}';
    }
}
