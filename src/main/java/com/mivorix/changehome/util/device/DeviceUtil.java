package com.mivorix.changehome.util.device;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

    /**
     * The phone's ANDROID_ID, or "" when the system gives none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
