/*
 * Sets or clears the JPush alias on the application context, passing 0 as the sequence number in
 * both calls.
 */
package com.mivorix.changehome.app;

import cn.jpush.android.api.JPushInterface;

import com.mivorix.changehome.base.BaseApplication;

public class JPushConfig {
    public static void setJPushAlias(String alias) {
        JPushInterface.setAlias(BaseApplication.getApplication(), 0, alias);
    }

    public static void deleteJPushAlias() {
        JPushInterface.deleteAlias(BaseApplication.getApplication(), 0);
    }
}
