package com.mivorix.changehome.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the running application and a main-thread handler, so code without a Context (entities,
 * preferences, SDK glue) can reach them.
 */
public class BaseApplication extends Application {

    private static Application sApplication;
    private static Handler sHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }

    /**
     * Null until onCreate of the application has run.
     */
    public static Application getApplication() {
        return sApplication;
    }

    /**
     * A handler on the main looper; posted runnables run on the UI thread.
     */
    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }
}
