// Stand-in for ShareSDK (share service, not served by any registry): looks a share platform up by name.
package cn.sharesdk.framework;

import cn.sharesdk.line.Line;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.whatsapp.WhatsApp;

public class ShareSDK {

    /**
     * The platform with the given NAME, or null for an unknown name.
     */
    public static Platform getPlatform(String name) {
        switch (name) {
            case ShortMessage.NAME:
                return new ShortMessage();
            case Email.NAME:
                return new Email();
            case Wechat.NAME:
                return new Wechat();
            case WhatsApp.NAME:
                return new WhatsApp();
            case Line.NAME:
                return new Line();
            default:
                return null;
        }
    }
}
