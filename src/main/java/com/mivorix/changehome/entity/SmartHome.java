/*
 * Holds one home of the signed-in account: its name, the account's creator and admin flags, and
 * the member count.
 */
package com.mivorix.changehome.entity;

/**
 * One home of the signed-in account. Fields stay null until set, except through the full
 * constructor.
 */
public class SmartHome {

    /** 家庭id */
    private String id;
    /** 家庭名 */
    private String name;
    /** 是否创建者 */
    private Boolean creator;
    /** 是否管理员 */
    private Boolean admin;
    /** 成员数 */
    private Integer memberCount;

    public SmartHome() {
    }

    /**
     * The primitive arguments are boxed on assignment, so a home built here always has a non-null
     * creator flag, admin flag and member count, while id and name stay null if null is passed.
     */
    public SmartHome(String id, String name, boolean creator, boolean admin, int memberCount) {
        this.id = id;
        this.name = name;
        this.creator = creator;
        this.admin = admin;
        this.memberCount = memberCount;
    }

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

    public Boolean isCreator() {
        return creator;
    }

    public void setCreator(Boolean creator) {
        this.creator = creator;
    }

    /**
     * Is null on a home made by the no-argument constructor until setAdmin runs.
     */
    public Boolean isAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public Integer getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(Integer memberCount) {
        this.memberCount = memberCount;
    }
}
