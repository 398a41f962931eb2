/*
 * Entry screen for users who are not signed in. Its two handlers open RegisterActivity or
 * LoginActivity.
 */
package com.mivorix.changehome.activity;

import android.view.View;

import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;

public class WelcomeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    /**
     * The single View parameter matches the signature Android requires for onClick handlers
     * declared in a layout.
     */
    public void register(View view) {
        goToNewActivity(RegisterActivity.class);
    }

    public void login(View view) {
        goToNewActivity(LoginActivity.class);
    }
}
