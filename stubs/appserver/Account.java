// Part of the app server stand-in: one user account.
package appserver;

import com.alibaba.fastjson.JSONObject;

public class Account {

    public final String id;
    /** Set once at sign-up: the Tuya login the server made for this account (1 phone, 2 email). */
    public final int tuyaType;
    public final String tuyaAccount;
    public final String tuyaPwd;
    public volatile String phoneCode;
    public volatile String phone;
    public volatile String email;
    public volatile String password;
    public volatile String nickname;
    public volatile String avatar;
    public volatile String token;

    Account(String id, int tuyaType, String tuyaAccount, String tuyaPwd) {
        this.id = id;
        this.tuyaType = tuyaType;
        this.tuyaAccount = tuyaAccount;
        this.tuyaPwd = tuyaPwd;
    }

    /** The push alias the app registers for this account (JPushInterface.push goes to it). */
    public String alias() {
        return id;
    }

    /** The profile fields the app reads (user/info/get). */
    public JSONObject profile() {
        JSONObject data = new JSONObject(true);
        data.put("avatar", avatar);
        data.put("nickname", nickname);
        data.put("phone", phone);
        data.put("email", email);
        data.put("phoneNumPrefix", phoneCode);
        return data;
    }

    /** The sign-in / sign-up reply data SignHandler reads. */
    JSONObject signInData() {
        JSONObject data = profile();
        data.put("id", id);
        data.put("token", token);
        data.put("alias", alias());
        data.put("tuyaType", tuyaType);
        data.put("tuyaAccount", tuyaAccount);
        data.put("tuyaPwd", tuyaPwd);
        return data;
    }
}
