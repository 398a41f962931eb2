/*
 * Checks where the app goes at launch. The manifest's launcher intent must name SplashActivity,
 * which starts WelcomeActivity when signed out and MainActivity when AccountManager reports signed
 * in.
 */
package com.mivorix.changehome;

import android.app.Application;
import android.content.Intent;

import com.mivorix.changehome.activity.LoginActivity;
import com.mivorix.changehome.activity.MainActivity;
import com.mivorix.changehome.activity.RegisterActivity;
import com.mivorix.changehome.activity.SplashActivity;
import com.mivorix.changehome.activity.WelcomeActivity;
import com.mivorix.changehome.app.MyApplication;
import com.mivorix.changehome.sign.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.mivorix.changehome.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launch job: the manifest's launcher routes to Welcome when signed out, to Main when signed in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Asserts the application class and the launcher target, then runs the splash through create,
     * start and resume so it starts its next screen.
     */
    private static void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    @Test
    public void signedOutReachesWelcomeAndItsButtons() throws Exception {
        launch();
        // Welcome is built from the intent the splash started. Its button handlers are then called
        // directly with a null view.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, started(WelcomeActivity.class)).setup().get();
        welcome.register(null);
        started(RegisterActivity.class);
        welcome.login(null);
        started(LoginActivity.class);
    }

    @Test
    public void signedInReachesMain() throws Exception {
        // Must be set before launch, since the splash reads the sign state while starting.
        AccountManager.setSignState(true);
        launch();
        started(MainActivity.class);
    }
}
