// Stand-in for the Tuya Home SDK (not served by any registry): the signed-in Tuya user.
package com.tuya.smart.android.user.bean;

public class User {
    private final String mUsername;

    public User(String username) {
        mUsername = username;
    }

    public String getUsername() {
        return mUsername;
    }
}
