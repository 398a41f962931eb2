/*
 * Shows the splash layout, waits one second on a background thread, then routes by sign-in state.
 * It opens MainActivity when AccountManager reports a signed-in user and WelcomeActivity
 * otherwise, then finishes itself.
 */
package com.mivorix.changehome.activity;

import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.sign.AccountManager;
import com.mivorix.changehome.sign.IUserChecker;

public class SplashActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        // 等待1秒后再跳转
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(1000);
                    // 如果Activity在上述的1秒内被销毁了，结束这个线程
                    if(isFinishing()) {
                        return;
                    }

                    //检查用户是否登录
                    AccountManager.checkAccount(new IUserChecker() {
                        @Override
                        public void onSignIn() {
                            goToNewActivity(MainActivity.class);
                        }

                        @Override
                        public void onNotSignIn() {
                            goToNewActivity(WelcomeActivity.class);
                        }
                    });
                    // Called after checkAccount returns, so the splash leaves the back stack
                    // whichever screen was opened.
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void initListener() {

    }
}
