// Stand-in for the JPush SDK's JPushInterface (push service, not served by any registry): keeps this
// device's alias and hands a message pushed to that alias to the app's push receiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

    /** The action the app's receiver listens for (see the manifest). */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static Context sContext;
    private static volatile String sAlias;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setAlias(Context context, int sequence, String alias) {
        init(context);
        sAlias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        init(context);
        sAlias = null;
    }

    /** The alias this device is registered under, or null. */
    public static String getAlias() {
        return sAlias;
    }

    /**
     * The push service side: sends a custom message to the devices registered under alias. It
     * reaches the app's receiver on the main thread when this device has that alias; returns
     * whether it was delivered.
     */
    public static boolean push(String alias, String title, String message, String extras) {
        final Context context = sContext;
        if (alias == null || !alias.equals(sAlias) || context == null) {
            return false;
        }
        final Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extras);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
        return true;
    }
}
