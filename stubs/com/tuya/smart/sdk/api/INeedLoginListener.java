// Stand-in for the Tuya Home SDK (not served by any registry): told when the Tuya session has expired.
package com.tuya.smart.sdk.api;

import android.content.Context;

public interface INeedLoginListener {
    void onNeedLogin(Context context);
}
