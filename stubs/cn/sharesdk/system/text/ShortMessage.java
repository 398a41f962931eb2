// Stand-in for ShareSDK (share service, not served by any registry): shares text as an SMS.
package cn.sharesdk.system.text;

import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

    public static final String NAME = "ShortMessage";

    @Override
    protected Intent buildIntent(ShareParams sp) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", sp.getText());
        return intent;
    }
}
