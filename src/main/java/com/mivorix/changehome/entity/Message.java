/*
 * Holds one account message as plain settable fields. The sender, receiver, source id, method and
 * type are write-only here; the id, time, read flag, source name, content and status can be read.
 */
package com.mivorix.changehome.entity;

/**
 * One message of the signed-in account. Every field stays null until its setter runs, so the
 * Integer and Boolean getters may return null.
 */
public class Message {

    /** 消息id */
    private String id;
    /** 接收者id */
    private String receiverId;
    /** 消息方式：N 通知，W 告警 */
    private String method;
    /** 消息类型 */
    private Integer type;
    /** 创建时间（毫秒） */
    private Long createDate;
    /** 是否已读 */
    private Boolean haveRead;
    /** 发送者id */
    private String senderId;
    /** 发送者昵称 */
    private String senderNickname;
    /** 来源id */
    private String sourceId;
    /** 来源名 */
    private String sourceName;
    /** 消息内容 */
    private String content;
    /** 消息状态 */
    private Integer status;

    public Message() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Is null until setCreateDate runs, so unboxing it to a long needs a null check first.
     */
    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    /**
     * Returns a boxed Boolean that is null on a message whose read flag was never set. Treat null
     * apart from false, since unboxing it in a condition throws NullPointerException.
     */
    public Boolean isHaveRead() {
        return haveRead;
    }

    public void setHaveRead(Boolean haveRead) {
        this.haveRead = haveRead;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the boxed status code, which is null when unset; compare it with equals or after a
     * null check rather than unboxing it directly.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
