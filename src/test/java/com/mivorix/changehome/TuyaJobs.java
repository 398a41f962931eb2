package com.mivorix.changehome;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

import appserver.Account;
import appserver.AppServer;

import static com.mivorix.changehome.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the gateway and Tuya lock tests share beside TestSupport's. */
final class TuyaJobs {

    /** A new account signed in as the app signs in (so also into Tuya), with one home it created. */
    static Account signIn() throws Exception {
        Account account = TestSupport.signIn();
        idle(500);
        call("mivorix_home/create", "token", account.token, "name", "Home " + account.phone);
        return account;
    }

    /** Calls the server stand-in directly (another phone of the same account, or setup); returns the reply text. */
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

    /** Waits for a dialog with this message. */
    static AlertDialog dialog(int messageId) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(messageId),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }

    static void confirm(int messageId) throws Exception {
        dialog(messageId).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
