/*
 * Maps the string code carried in a push message's extra to one of nineteen fixed events, each
 * holding that code and a title to show the user. Codes 10 to 17 cover smart-home invitations,
 * membership and electronic keys; 70 to 80 cover lock alarms such as duress unlocking, tampering,
 * temperature and battery. Callers look an event up by code through getInstance and read its type
 * and title.
 */
package com.mivorix.changehome.push;

import com.mivorix.changehome.util.string.StringUtil;

/**
 * 事件推送消息
 */
public enum EventPushBean {
    // 智家邀请
    SMART_HOME_INVITATION("10", "收到一个智家邀请"),
    // 收到一个电子钥匙
    LOCK_KEY_RECEIVED("11", "收到一个电子钥匙"),
    // 电子钥匙已被删除
    LOCK_KEY_DELETED("12", "电子钥匙已被删除"),
    // 智家邀请已被同意
    SMART_HOME_INVITATION_AGREE("13", "智家邀请已被同意"),
    // 智家邀请已被拒绝
    SMART_HOME_INVITATION_REFUSE("14", "智家邀请已被拒绝"),
    // 智家管理员
    SMART_HOME_ADMIN("15", "成为智家管理员"),
    // 智家管理员身份已被取消
    SMART_HOME_ADMIN_CANCEL("16", "智家管理员身份已被取消"),
    // 智家成员身份已被删除
    SMART_HOME_MEMBER_REMOVE("17", "智家成员身份已被删除"),
    // （危险）有人使用了胁迫指纹开锁
    FORCED_UNLOCK_FINGERPRINT("70", "（危险）有人使用了胁迫指纹开锁"),
    // （危险）有人使用了胁迫密码开锁
    FORCED_UNLOCK_PASSWORD("71", "（危险）有人使用了胁迫密码开锁"),
    // 门锁因开锁失败次数过多被冻结
    UNLOCK_FAIL_EXCEEDS_LIMIT("72", "门锁因开锁失败次数过多被冻结"),
    // 有人试图强行撬开门锁
    LOCK_DESTROYED("73", "有人试图强行撬开门锁"),
    // 门锁前有可疑人员驻留，请特别关注
    STRANGER_STAY("74", "门锁前有可疑人员驻留，请特别关注"),
    // 门锁温度达到预警线，请尽快检查温度过高原因
    PREHIGH_TEMPERATURE("75", "门锁温度达到预警线，请尽快检查温度过高原因"),
    // 门锁温度过高
    ALARM_TEMPERATURE("76", "门锁温度过高"),
    // 门锁被机械钥匙打开了
    UNLOCK_WITH_MECHANICAL_KEY("77", "门锁被机械钥匙打开了"),
    // 门锁电量低，请注意更换电池
    LOCK_BATTERY_LOW("78", "门锁电量低，请注意更换电池"),
    // 门锁电量过低，即将断电，请立刻更换新电池
    LOCK_BATTERY_RUN_OUT("79", "门锁电量过低，即将断电，请立刻更换新电池"),
    // 门锁被重置，所有门锁数据已经清除
    LOCK_RESET("80", "门锁被重置，所有门锁数据已经清除");

    /**
     * Numeric code kept as a string and matched against the push extra's type field;
     * EventPushMsgReceiver parses it as an int to split notifications from alerts.
     */
    private String type;
    private String title;

    EventPushBean(String type, String title) {
        this.type = type;
        this.title = title;
    }

    /**
     * Returns the constant whose code equals type exactly, or null for a blank or unknown code;
     * the switch compares whole strings, so "07" or " 10" give null. It matches literal codes, not
     * the current type fields, so setType does not change which code finds which constant.
     */
    public static EventPushBean getInstance(String type) {
        if (!StringUtil.isBlank(type)) {
            switch (type) {
                case "10":
                    return SMART_HOME_INVITATION;
                case "11":
                    return LOCK_KEY_RECEIVED;
                case "12":
                    return LOCK_KEY_DELETED;
                case "13":
                    return SMART_HOME_INVITATION_AGREE;
                case "14":
                    return SMART_HOME_INVITATION_REFUSE;
                case "15":
                    return SMART_HOME_ADMIN;
                case "16":
                    return SMART_HOME_ADMIN_CANCEL;
                case "17":
                    return SMART_HOME_MEMBER_REMOVE;
                case "70":
                    return FORCED_UNLOCK_FINGERPRINT;
                case "71":
                    return FORCED_UNLOCK_PASSWORD;
                case "72":
                    return UNLOCK_FAIL_EXCEEDS_LIMIT;
                case "73":
                    return LOCK_DESTROYED;
                case "74":
                    return STRANGER_STAY;
                case "75":
                    return PREHIGH_TEMPERATURE;
                case "76":
                    return ALARM_TEMPERATURE;
                case "77":
                    return UNLOCK_WITH_MECHANICAL_KEY;
                case "78":
                    return LOCK_BATTERY_LOW;
                case "79":
                    return LOCK_BATTERY_RUN_OUT;
                case "80":
                    return LOCK_RESET;
                default:
                    break;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    /**
     * Each enum constant is one shared instance, so a type or title set here is seen by every user
     * of it, while getInstance still maps the old code to it.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
