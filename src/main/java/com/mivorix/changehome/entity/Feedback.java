/*
 * Plain data holder for one feedback entry; each getter returns what its setter last stored, with
 * no checks or conversion.
 */
package com.mivorix.changehome.entity;

/**
 * One feedback entry of the signed-in account. Every field stays null until its setter runs.
 */
public class Feedback {

    /** 反馈id */
    private String id;
    /** 反馈内容 */
    private String content;
    /** 反馈类型 */
    private Integer type;
    /** 创建时间（毫秒） */
    private Long createDate;
    /** 联系方式 */
    private String contact;

    public Feedback() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * The value is a boxed Long, so an unset creation time reads as null, not 0, and unboxing it
     * into a long before the setter has run throws NullPointerException.
     */
    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
