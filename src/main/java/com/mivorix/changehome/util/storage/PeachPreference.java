/*
 * Reads and writes the app's settings in one private SharedPreferences file, looked up through the
 * application object on every call. String account values go through getString and putString,
 * while the sign flag and the per-lock dialog flags are booleans. clearAccount wipes the account
 * keys and the sign flag in one edit. Per-lock flags are keyed by a prefix plus the lock MAC and
 * default to shown.
 */
package com.mivorix.changehome.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivorix.changehome.base.BaseApplication;

/**
 * The app's stored settings: the signed-in account (token, profile, sign state) and per-lock
 * options. Account values are null until set.
 */
public class PeachPreference {

    /**
     * Every accessor opens this same file name, so all keys share one store; values stored under
     * another file name would not be read.
     */
    private static final String PREFERENCE_NAME = "peach_preference";

    /**
     * The sign state is a boolean kept apart from the token, so isSignIn reads false until
     * setSignState(true), even when a token is stored.
     */
    private static final String KEY_SIGN_STATE = "key_sign_state";
    private static final String KEY_ACCOUNT_TOKEN = "key_account_token";
    private static final String KEY_ACCOUNT_AVATAR = "key_account_avatar";
    private static final String KEY_ACCOUNT_NICKNAME = "key_account_nickname";
    private static final String KEY_ACCOUNT_PHONE = "key_account_phone";
    private static final String KEY_ACCOUNT_EMAIL = "key_account_email";
    private static final String KEY_ACCOUNT_COUNTRY_CODE = "key_account_country_code";
    /** Followed by the lock MAC. */
    private static final String KEY_SHOW_LOCKING_DIALOG = "key_show_locking_dialog_";

    /**
     * The file is looked up on each call through BaseApplication.getApplication, so the
     * application object must be ready before any method here runs.
     */
    private static SharedPreferences getPreferences() {
        return BaseApplication.getApplication().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    private static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put already sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * False when the key was never written or has been removed by clearAccount.
     */
    public static boolean isSignIn() {
        return getPreferences().getBoolean(KEY_SIGN_STATE, false);
    }

    public static void setSignState(boolean isSignIn) {
        getPreferences().edit().putBoolean(KEY_SIGN_STATE, isSignIn).apply();
    }

    public static String getAccountToken() {
        return getString(KEY_ACCOUNT_TOKEN);
    }

    public static void setAccountToken(String token) {
        putString(KEY_ACCOUNT_TOKEN, token);
    }

    public static String getAccountAvatar() {
        return getString(KEY_ACCOUNT_AVATAR);
    }

    public static void setAccountAvatar(String avatar) {
        putString(KEY_ACCOUNT_AVATAR, avatar);
    }

    public static String getAccountNickname() {
        return getString(KEY_ACCOUNT_NICKNAME);
    }

    public static void setAccountNickname(String nickname) {
        putString(KEY_ACCOUNT_NICKNAME, nickname);
    }

    public static String getAccountPhone() {
        return getString(KEY_ACCOUNT_PHONE);
    }

    public static void setAccountPhone(String phone) {
        putString(KEY_ACCOUNT_PHONE, phone);
    }

    public static String getAccountEmail() {
        return getString(KEY_ACCOUNT_EMAIL);
    }

    public static void setAccountEmail(String email) {
        putString(KEY_ACCOUNT_EMAIL, email);
    }

    public static void setAccountCountryCode(String countryCode) {
        putString(KEY_ACCOUNT_COUNTRY_CODE, countryCode);
    }

    /**
     * Removes the account values and the sign state; per-lock options stay.
     */
    public static void clearAccount() {
        // All removals go through one editor and one apply, so they take effect together; the lock
        // dialog keys are not listed, so they stay.
        getPreferences().edit()
                .remove(KEY_SIGN_STATE)
                .remove(KEY_ACCOUNT_TOKEN)
                .remove(KEY_ACCOUNT_AVATAR)
                .remove(KEY_ACCOUNT_NICKNAME)
                .remove(KEY_ACCOUNT_PHONE)
                .remove(KEY_ACCOUNT_EMAIL)
                .remove(KEY_ACCOUNT_COUNTRY_CODE)
                .apply();
    }

    /**
     * Whether the "unlocked" dialog shows after a Bluetooth unlock of this lock; on by default.
     */
    public static boolean isShowLockingDialog(String lockMac) {
        // The key is the prefix joined to lockMac exactly as given, so the same MAC in other
        // letter case makes a separate key, and a null lockMac joins as the text "null".
        return getPreferences().getBoolean(KEY_SHOW_LOCKING_DIALOG + lockMac, true);
    }

    public static void setShowLockingDialog(String lockMac, boolean isShow) {
        // Stored per lock, so turning the dialog off for one lock leaves every other lock at its
        // default of true.
        getPreferences().edit().putBoolean(KEY_SHOW_LOCKING_DIALOG + lockMac, isShow).apply();
    }
}
