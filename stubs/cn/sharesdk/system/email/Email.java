// Stand-in for ShareSDK (share service, not served by any registry): shares text as an email.
package cn.sharesdk.system.email;

import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {

    public static final String NAME = "Email";

    @Override
    protected Intent buildIntent(ShareParams sp) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, sp.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, sp.getText());
        return intent;
    }
}
