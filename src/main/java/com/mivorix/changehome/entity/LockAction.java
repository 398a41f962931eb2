package com.mivorix.changehome.entity;

/**
 * One entry of a lock's action row: the action, its icon and its title resource ids.
 */
public class LockAction {

    private LockActionType actionType;
    private int iconResInt;
    private int titleResInt;
    /** 是否可用 */
    private boolean enable;

    public LockAction(LockActionType actionType, int iconResInt, int titleResInt, boolean enable) {
        this.actionType = actionType;
        this.iconResInt = iconResInt;
        this.titleResInt = titleResInt;
        this.enable = enable;
    }

    public LockActionType getActionType() {
        return actionType;
    }

    public int getIconResInt() {
        return iconResInt;
    }

    public int getTitleResInt() {
        return titleResInt;
    }

    public enum LockActionType {
        /** 发送密码 */
        PWD_SEND,
        /** 密码管理 */
        PWD_MANAGE,
        /** 指纹管理 */
        FINGERPRINT_MANAGE,
        /** 卡片管理 */
        CARD_MANAGE,
        /** 操作记录 */
        OPERATE_LOG,
        /** 锁设置 */
        LOCK_SETTINGS
    }
}
