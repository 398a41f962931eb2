/*
 * Holds one home member's id, nickname, avatar URL and creator and admin flags, each readable and
 * settable.
 */
package com.mivorix.changehome.entity;

/**
 * One member of a home. Every field stays null until its setter runs.
 */
public class SmartHomeMember {

    /** 成员id */
    private String id;
    /** 昵称 */
    private String nickname;
    /** 头像URL */
    private String avatar;
    /** 是否创建者 */
    private Boolean creator;
    /** 是否管理员 */
    private Boolean admin;

    public SmartHomeMember() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns the avatar URL as stored; nothing here checks its format.
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Both flags are boxed, so creator and admin read null until set, and unboxing either in a
     * condition then throws NullPointerException.
     */
    public Boolean isCreator() {
        return creator;
    }

    public void setCreator(Boolean creator) {
        this.creator = creator;
    }

    public Boolean isAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }
}
