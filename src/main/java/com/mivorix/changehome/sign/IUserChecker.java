/*
 * Exactly one of these runs for each checkAccount call.
 */
package com.mivorix.changehome.sign;

/**
 * Answer of AccountManager.checkAccount.
 */
public interface IUserChecker {

    void onSignIn();

    void onNotSignIn();
}
