// Stand-in for the Tuya Home SDK (not served by any registry): the result of a Tuya sign-in.
package com.tuya.smart.android.user.api;

import com.tuya.smart.android.user.bean.User;

public interface ILoginCallback {
    void onSuccess(User user);

    void onError(String code, String error);
}
