package com.mivorix.changehome;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.sign.ISignListener;
import com.mivorix.changehome.sign.SignHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import appserver.Account;
import appserver.AppServer;
import appserver.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the job tests: the app server stand-in, accounts, waiting for replies, the next screen. */
public final class TestSupport {

    public static final String PASSWORD = "secret12";
    private static int sPhones;

    /** A phone number no account has yet. */
    public static String newPhone() {
        return String.format("138%08d", ++sPhones + (int) (Math.random() * 1000000) * 100);
    }

    /** Starts the server stand-in and makes a new account on a new phone (+86) with PASSWORD. */
    public static Account newAccount() {
        AppServer.start();
        return Accounts.create("+86", newPhone(), null, PASSWORD);
    }

    /** A new phone account signed in as the app signs in (see signIn(Account)). */
    public static Account signIn() throws Exception {
        return signIn(newAccount());
    }

    /**
     * Signs the account (with PASSWORD) in as the app does: signin/phone or signin/email through
     * RestClient, then SignHandler (token, profile, push alias, Tuya login).
     */
    public static Account signIn(Account account) throws Exception {
        final String[] state = {null};
        final ISignListener listener = new ISignListener() {
            @Override public void onSignInSuccess() { state[0] = "in"; }
            @Override public void onSignUpSuccess() { }
            @Override public void onSingInFail() { state[0] = "fail"; }
            @Override public void onSignOutSuccess() { }
        };
        boolean phone = account.phone != null;
        RestClient.builder().url(phone ? "signin/phone" : "signin/email")
                .params(phone ? "phone" : "email", phone ? account.phone : account.email)
                .params("phoneCode", account.phoneCode).params("password", PASSWORD)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        assertEquals(200, (int) JSON.parseObject(response).getInteger("code"));
                        SignHandler.onSignIn(response, listener);
                    }
                }).build().post();
        await(() -> state[0] != null);
        assertEquals("in", state[0]);
        return account;
    }

    /** Runs the main looper (and its clock) until the condition holds, giving HTTP calls time; fails after ~5 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", false);
    }

    /** Lets the replies still on their way arrive (about half a second). */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The next screen of the app started from anywhere (system requests, e.g. to enable Bluetooth, are passed over). */
    public static Intent started(Class<? extends Activity> type) throws Exception {
        final Intent[] intent = {null};
        await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && intent[0].getComponent() != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** Waits for the screen to be started, then creates, starts and shows it. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** Waits for a toast with this text, then forgets the toasts shown. */
    public static void expectToast(int resId) throws Exception {
        final String text = RuntimeEnvironment.getApplication().getString(resId);
        await(() -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    /** A pull to refresh: the screen's listener, as the layout calls it once its spinner settles (nothing draws here). */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    public static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }
}
