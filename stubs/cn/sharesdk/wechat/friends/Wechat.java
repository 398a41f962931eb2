// Stand-in for ShareSDK (share service, not served by any registry): shares text to WeChat.
package cn.sharesdk.wechat.friends;

import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    protected Intent buildIntent(ShareParams sp) {
        return sendText(sp, "com.tencent.mm");
    }
}
