/*
 * Pairs a sharing target from Platform with two int values named as icon and title resource ids,
 * in the same shape as DeviceAction. The no-argument constructor leaves platform null and both
 * ints 0.
 */
package com.mivorix.changehome.entity;

public class ShareAction {

    private Platform platform;
    private int iconResInt;
    private int titleResInt;

    public ShareAction() {
    }

    public ShareAction(Platform platform, int iconResInt, int titleResInt) {
        this.platform = platform;
        this.iconResInt = iconResInt;
        this.titleResInt = titleResInt;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public int getIconResInt() {
        return iconResInt;
    }

    public void setIconResInt(int iconResInt) {
        this.iconResInt = iconResInt;
    }

    public int getTitleResInt() {
        return titleResInt;
    }

    public void setTitleResInt(int titleResInt) {
        this.titleResInt = titleResInt;
    }

    @Override
    public String toString() {
        return "ShareAction{" +
                "platform=" + platform +
                ", iconResInt=" + iconResInt +
                ", titleResInt=" + titleResInt +
                '}';
    }

    /**
     * Eight targets. The trailing comma after the last constant is legal Java, and inserting a
     * constant ahead of others shifts their ordinal() values.
     */
    public enum Platform {
        MESSAGE,
        EMAIL,
        WECHAT,
        GOOGLEPLUS,
        WHATSAPP,
        FACEBOOK,
        LINE,
        ZALO,
    }
}
