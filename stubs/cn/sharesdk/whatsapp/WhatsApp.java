// Stand-in for ShareSDK (share service, not served by any registry): shares text to WhatsApp.
package cn.sharesdk.whatsapp;

import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class WhatsApp extends Platform {

    public static final String NAME = "WhatsApp";

    @Override
    protected Intent buildIntent(ShareParams sp) {
        return sendText(sp, "com.whatsapp");
    }
}
