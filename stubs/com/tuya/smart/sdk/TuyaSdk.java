// Stand-in for the Tuya Home SDK (not served by any registry): the session-expiry listener; expireSession
// plays the Tuya cloud ending the session.
package com.tuya.smart.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.INeedLoginListener;

public class TuyaSdk {
    private static INeedLoginListener sNeedLoginListener;

    public static void setOnNeedLoginListener(INeedLoginListener listener) {
        sNeedLoginListener = listener;
    }

    /** The cloud ends the session of the signed-in user; the listener is told on the main looper. */
    public static void expireSession(final Context context) {
        TuyaHomeSdk.getUserInstance().dropSession();
        final INeedLoginListener listener = sNeedLoginListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onNeedLogin(context);
                }
            });
        }
    }
}
