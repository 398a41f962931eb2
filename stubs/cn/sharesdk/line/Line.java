// Stand-in for ShareSDK (share service, not served by any registry): shares text to LINE.
package cn.sharesdk.line;

import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class Line extends Platform {

    public static final String NAME = "Line";

    @Override
    protected Intent buildIntent(ShareParams sp) {
        return sendText(sp, "jp.naver.line.android");
    }
}
