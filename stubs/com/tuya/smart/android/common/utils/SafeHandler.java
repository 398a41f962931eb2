// Stand-in for the Tuya Home SDK (not served by any registry): a main-looper Handler that drops its messages once destroyed.
package com.tuya.smart.android.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SafeHandler extends Handler {
    private boolean mDestroyed;

    public SafeHandler(Context context, Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    /** Drops pending messages; later ones are not delivered. */
    public void destroy() {
        mDestroyed = true;
        removeCallbacksAndMessages(null);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (!mDestroyed) {
            super.dispatchMessage(msg);
        }
    }
}
