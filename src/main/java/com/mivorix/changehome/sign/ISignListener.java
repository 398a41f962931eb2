package com.mivorix.changehome.sign;

/**
 * Results of signing in, up and out, reported by SignHandler and TuyaConfig.
 */
public interface ISignListener {

    void onSignInSuccess();

    void onSignUpSuccess();

    void onSingInFail();

    void onSignOutSuccess();
}
