/*
 * Stores and reads the signed-in flag through PeachPreference.
 */
package com.mivorix.changehome.sign;

import com.mivorix.changehome.util.storage.PeachPreference;

/**
 * Keeps whether an account is signed in, across launches.
 */
public class AccountManager {

    public static void setSignState(boolean state) {
        PeachPreference.setSignState(state);
    }

    /**
     * Calls exactly one checker method, synchronously, based on the stored flag.
     */
    public static void checkAccount(IUserChecker checker) {
        if (PeachPreference.isSignIn()) {
            checker.onSignIn();
        } else {
            checker.onNotSignIn();
        }
    }
}
