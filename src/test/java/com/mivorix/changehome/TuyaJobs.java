package com.mivorix.changehome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.mivorix.changehome.sign.ISignListener;
import com.mivorix.changehome.sign.SignHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import appserver.Account;
import appserver.AppServer;
import appserver.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the gateway and Tuya lock tests: a signed-in account, waiting, the next screen. */
final class TuyaJobs {
    private static int sAccounts;

    /** A new account signed in through signin/phone and SignHandler (so also into Tuya), with one home. */
    static Account signIn() throws Exception {
        AppServer.start();
        String phone = "1390000" + String.format("%04d", ++sAccounts + (int) (Math.random() * 5000));
        Account account = Accounts.create("86", phone, null, "secret12");
        final String[] state = {null};
        SignHandler.onSignIn(call("signin/phone", "phoneCode", "86", "phone", phone, "password", "secret12"),
                new ISignListener() {
                    @Override public void onSignInSuccess() { state[0] = "in"; }
                    @Override public void onSignUpSuccess() { }
                    @Override public void onSingInFail() { state[0] = "fail"; }
                    @Override public void onSignOutSuccess() { }
                });
        await(() -> state[0] != null);
        assertEquals("in", state[0]);
        idle(500);
        call("mivorix_home/create", "token", account.token, "name", "Home " + phone);
        return account;
    }

    /** Calls the server stand-in as the app does; returns the reply text. */
    static String call(String path, String... params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(AppServer.baseUrl() + path + query).openConnection();
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, letting HTTP calls finish. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.call());
    }

    /** Runs the main looper for this many fake milliseconds, with time for HTTP calls. */
    static void idle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A screen to start others from, as the app's screens do. */
    static Activity from() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Waits for the screen to be started and starts it. */
    static <T extends Activity> T next(Class<T> type) throws Exception {
        final Intent[] intent = {null};
        await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** Waits for a toast with this text, then forgets the toasts shown. */
    static void expectToast(int resId) throws Exception {
        await(() -> ShadowToast.showedToast(text(resId)));
        ShadowToast.reset();
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The dialog shown last, with its message. */
    static AlertDialog dialog(int messageId) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(android.R.id.message));
        assertEquals(text(messageId), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }

    static void confirm(int messageId) throws Exception {
        dialog(messageId).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
