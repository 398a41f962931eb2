package com.mivorix.changehome.sign;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivorix.changehome.app.JPushConfig;
import com.mivorix.changehome.app.TuyaConfig;
import com.mivorix.changehome.util.storage.PeachPreference;

/**
 * Handles the server's sign-in and sign-up replies and signing out. A reply's data holds the
 * token, the profile, the push alias and the account's Tuya login (tuyaType 1 phone or 2 email,
 * tuyaAccount, tuyaPwd).
 */
public class SignHandler {

    /**
     * Stores the account, sets the push alias, then logs into Tuya, which reports to the listener.
     */
    public static void onSignIn(String response, ISignListener signListener) {
        final JSONObject data = saveAccount(response);
        JPushConfig.setJPushAlias(data.getString("alias"));
        TuyaConfig.tuyaLogin(data.getIntValue("tuyaType"), data.getString("tuyaAccount"),
                data.getString("tuyaPwd"), signListener);
    }

    public static void onSignUp(String response, ISignListener signListener) {
        saveAccount(response);
        signListener.onSignUpSuccess();
    }

    public static void onSignOut(ISignListener signListener) {
        PeachPreference.clearAccount();
        TuyaConfig.tuyaLogout();
        JPushConfig.deleteJPushAlias();
        signListener.onSignOutSuccess();
    }

    private static JSONObject saveAccount(String response) {
        final JSONObject data = JSON.parseObject(response).getJSONObject("data");
        PeachPreference.setAccountToken(data.getString("token"));
        PeachPreference.setAccountNickname(data.getString("nickname"));
        PeachPreference.setAccountAvatar(data.getString("avatar"));
        PeachPreference.setAccountPhone(data.getString("phone"));
        PeachPreference.setAccountEmail(data.getString("email"));
        PeachPreference.setAccountCountryCode(data.getString("phoneNumPrefix"));
        return data;
    }
}
