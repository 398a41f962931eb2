package com.mivorix.changehome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivorix.changehome.activity.AccountBindActivity;
import com.mivorix.changehome.activity.FindPwdActivity;
import com.mivorix.changehome.activity.InputVerifyCodeActivity;
import com.mivorix.changehome.activity.LoginActivity;
import com.mivorix.changehome.activity.MainActivity;
import com.mivorix.changehome.activity.ModifyNicknameActivity;
import com.mivorix.changehome.activity.ModifyPwdActivity;
import com.mivorix.changehome.activity.RegisterActivity;
import com.mivorix.changehome.activity.SetPwdActivity;
import com.mivorix.changehome.activity.SplashActivity;
import com.mivorix.changehome.activity.WelcomeActivity;
import com.mivorix.changehome.util.storage.PeachPreference;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.TuyaSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import appserver.Account;
import appserver.AppServer;
import appserver.Accounts;
import cn.jpush.android.api.JPushInterface;

import static com.mivorix.changehome.TestSupport.await;
import static com.mivorix.changehome.TestSupport.expectToast;
import static com.mivorix.changehome.TestSupport.next;
import static com.mivorix.changehome.TestSupport.started;
import static com.mivorix.changehome.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** Opens Welcome and taps its button with this label. */
    private static <T extends Activity> T fromWelcome(int label, Class<T> next) throws Exception {
        AppServer.start();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof Button && welcome.getString(label).contentEquals(((Button) child).getText())) {
                child.performClick();
            }
        }
        return next(next);
    }

    /** Asks for a code on the register screen (phone mode, or email mode after a tap on the mode switch). */
    private static RegisterActivity requestSignUpCode(boolean email, String account) throws Exception {
        RegisterActivity register = fromWelcome(R.string.register, RegisterActivity.class);
        if (email) {
            register.findViewById(R.id.page_action).performClick();
        }
        type(register, R.id.et_register_account, account);
        ((CheckBox) register.findViewById(R.id.cb_register_agreement)).setChecked(true);
        register.findViewById(R.id.btn_register_send_code).performClick();
        return register;
    }

    /** Types the code, then the password on SetPwd; the app signs in and opens MainActivity. */
    private static void enterCodeAndPassword(InputVerifyCodeActivity verify, String code, String pwd) throws Exception {
        type(verify, R.id.et_verify_code, code);
        SetPwdActivity setPwd = next(SetPwdActivity.class);
        type(setPwd, R.id.et_set_pwd, pwd);
        setPwd.findViewById(R.id.btn_set_pwd).performClick();
        started(MainActivity.class);
        assertTrue(PeachPreference.isSignIn());
        assertTrue(TuyaHomeSdk.getUserInstance().isLogin());
    }

    @Test
    public void registerWithPhone() throws Exception {
        String phone = TestSupport.newPhone();
        requestSignUpCode(false, phone);
        enterCodeAndPassword(next(InputVerifyCodeActivity.class), Accounts.lastCode("+86" + phone), "pass1234");
        Account account = Accounts.byPhone("+86", phone);
        assertEquals("pass1234", account.password);
        assertEquals(account.token, PeachPreference.getAccountToken());
        assertEquals(account.alias(), JPushInterface.getAlias());
    }

    @Test
    public void registerWithEmail() throws Exception {
        String email = "reg" + TestSupport.newPhone() + "@example.com";
        requestSignUpCode(true, email);
        enterCodeAndPassword(next(InputVerifyCodeActivity.class), Accounts.lastCode(email), "pass1234");
        assertEquals(Accounts.byEmail(email).token, PeachPreference.getAccountToken());
        assertEquals(email, PeachPreference.getAccountEmail());
    }

    @Test
    public void registerShowsWrongExpiredCodeAndUsedAccount() throws Exception {
        String phone = TestSupport.newPhone();
        requestSignUpCode(false, phone);
        InputVerifyCodeActivity verify = next(InputVerifyCodeActivity.class);
        String code = Accounts.lastCode("+86" + phone);
        TextView error = verify.findViewById(R.id.tv_verify_code_error);
        type(verify, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        await(() -> error.getText().toString().equals(verify.getString(R.string.verify_code_wrong)));
        Accounts.expireCodes();
        type(verify, R.id.et_verify_code, code);
        await(() -> error.getText().toString().equals(verify.getString(R.string.verify_code_expire)));

        requestSignUpCode(false, TestSupport.newAccount().phone);
        expectToast(R.string.note_phone_already_used);
    }

    @Test
    public void signInWithPhoneThenLaunchGoesToMain() throws Exception {
        Account account = TestSupport.newAccount();
        LoginActivity login = fromWelcome(R.string.login, LoginActivity.class);
        type(login, R.id.et_login_account, account.phone);
        type(login, R.id.et_login_pwd, "wrong123");
        login.findViewById(R.id.btn_login).performClick();
        expectToast(R.string.note_account_pwd_wrong);
        type(login, R.id.et_login_pwd, TestSupport.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        started(MainActivity.class);
        assertEquals(account.token, PeachPreference.getAccountToken());

        Robolectric.buildActivity(SplashActivity.class).setup();
        started(MainActivity.class);
    }

    @Test
    public void signInWithEmail() throws Exception {
        String email = "in" + TestSupport.newPhone() + "@example.com";
        AppServer.start();
        Account account = Accounts.create(null, null, email, TestSupport.PASSWORD);
        LoginActivity login = fromWelcome(R.string.login, LoginActivity.class);
        login.findViewById(R.id.page_action).performClick();
        type(login, R.id.et_login_account, "in.example.com");
        type(login, R.id.et_login_pwd, TestSupport.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        expectToast(R.string.note_email_invalid);
        type(login, R.id.et_login_account, email);
        type(login, R.id.et_login_pwd, TestSupport.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        started(MainActivity.class);
        assertEquals(account.token, PeachPreference.getAccountToken());
    }

    @Test
    public void resetForgottenPasswordThenSignIn() throws Exception {
        Account account = TestSupport.newAccount();
        LoginActivity login = fromWelcome(R.string.login, LoginActivity.class);
        login.findViewById(R.id.tv_login_forget_pwd).performClick();
        FindPwdActivity find = next(FindPwdActivity.class);
        type(find, R.id.et_find_pwd_account, account.phone);
        find.findViewById(R.id.btn_find_pwd_send_code).performClick();
        enterCodeAndPassword(next(InputVerifyCodeActivity.class), Accounts.lastCode("+86" + account.phone), "newpass1");
        assertEquals("newpass1", account.password);
        assertEquals(account.token, PeachPreference.getAccountToken());
    }

    @Test
    public void tuyaSessionExpirySignsOut() throws Exception {
        TestSupport.signIn();
        TuyaSdk.expireSession(RuntimeEnvironment.getApplication());
        started(LoginActivity.class);
        assertFalse(PeachPreference.isSignIn());
        assertNull(PeachPreference.getAccountToken());
        assertNull(JPushInterface.getAlias());
    }
}
