package com.mivorix.changehome;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivorix.changehome.activity.MainActivity;
import com.mivorix.changehome.entity.SmartDevice;
import com.mivorix.changehome.fragment.MainDeviceFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

import appserver.Account;
import appserver.Accounts;
import appserver.AppServer;
import appserver.DeviceRoutes;
import appserver.HomeRoutes;
import appserver.MessageRoutes;

import static com.mivorix.changehome.TestSupport.await;
import static com.mivorix.changehome.TestSupport.expectToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's tabs, its unread badge, back-to-exit and the device tab's homes. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobsTest {

    /** Lets the replies still on their way arrive within the test that asked for them. */
    @After
    public void settle() throws Exception {
        TestSupport.settle();
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The view with this id inside the tab's (or page's) fragment. */
    static <T extends View> T inPage(MainActivity main, Class<? extends Fragment> page, int id) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (page.isInstance(child) && child.getUserVisibleHint()) {
                    return child.getView().findViewById(id);
                }
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** Calls the server stand-in as the account would (params: name, value, ...); returns the reply. */
    static JSONObject server(Account as, String path, String... params) throws Exception {
        StringBuilder query = new StringBuilder("token=" + as.token);
        for (int i = 0; i < params.length; i += 2) {
            query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        try (Scanner in = new Scanner(new URL(AppServer.baseUrl() + path + "?" + query).openStream(), "UTF-8")) {
            return JSON.parseObject(in.useDelimiter("\\A").next());
        }
    }

    /** A home the account creates, with one Wi-Fi lock in it. */
    static HomeRoutes.Home homeWithLock(Account me, String name) throws Exception {
        HomeRoutes.Home home = HomeRoutes.find(server(me, "mivorix_home/create", "name", name).getString("data"));
        DeviceRoutes.addLock(me, "W", name + " lock").homeId = home.id;
        return home;
    }

    @Test
    public void tabsSwitchAndBadgeShowsUnreadCount() throws Exception {
        Account me = TestSupport.signIn();
        MessageRoutes.send(me.id, 11, null, null, "Door", "A key for you", null);
        MainActivity main = startMain();
        await(() -> main.findViewById(R.id.rl_nav_main_new_msg).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_nav_main_new_msg)).getText().toString());

        ViewPager pager = main.findViewById(R.id.nsv_main);
        int[] tabs = {R.id.nav_main_home, R.id.nav_main_msg, R.id.nav_main_me, R.id.nav_main_device};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals((i + 1) % 4, pager.getCurrentItem());
        }
    }

    @Test
    public void backOnceAsksForASecondBack() throws Exception {
        TestSupport.signIn();
        MainActivity main = startMain();
        main.onBackPressed();
        expectToast(R.string.click_again_to_exit);
        // the second press must come within 2 s; later it only asks again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        expectToast(R.string.click_again_to_exit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    @Test
    public void deviceTabShowsHomesAndSwitchesWithPickerOrActionStart() throws Exception {
        Account me = TestSupport.signIn();
        HomeRoutes.Home first = homeWithLock(me, "First");
        HomeRoutes.Home second = homeWithLock(me, "Second");
        homeWithLock(me, "Third");
        ActivityController<MainActivity> controller;
        TextView home;
        synchronized (HomeRoutes.class) { // holds the server's reply of homes: a tap before it picks nothing
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            home = inPage(controller.get(), MainDeviceFragment.class, R.id.tv_main_smart_home);
            home.performClick();
        }
        MainActivity main = controller.get();
        AbsListView grid = inPage(main, MainDeviceFragment.class, R.id.gv_main_device_list);
        await(() -> grid.getCount() == 1 && "First lock".equals(nameOf(grid)));
        assertEquals("First", home.getText().toString());

        // a device was bound to the second home: the app opens MainActivity to show it
        MainActivity.actionStart(main, true, second.id);
        controller.newIntent(TestSupport.started(MainActivity.class));
        await(() -> "Second".contentEquals(home.getText()) && "Second lock".equals(nameOf(grid)));

        pickHome(home, 2, 3);
        await(() -> "Third".contentEquals(home.getText()) && "Third lock".equals(nameOf(grid)));

        // I joined another account's home that has no devices: picking it empties the grid
        Account other = TestSupport.newAccount();
        Accounts.signIn(other);
        HomeRoutes.Home empty = HomeRoutes.find(server(other, "mivorix_home/create", "name", "Empty").getString("data"));
        empty.memberIds.add(me.id);
        main.findViewById(R.id.nav_main_home).performClick();
        main.findViewById(R.id.nav_main_device).performClick();
        pickHome(home, 3, 4);
        await(() -> "Empty".contentEquals(home.getText()) && grid.getCount() == 0);

        // its creator removes me from it: the next load shows my first home
        server(other, "mivorix_home/user/remove", "homeId", empty.id, "memberId", me.id);
        main.findViewById(R.id.nav_main_home).performClick();
        main.findViewById(R.id.nav_main_device).performClick();
        await(() -> "First".contentEquals(home.getText()) && "First lock".equals(nameOf(grid)));

        // a lock the server lists without its kind is drawn, and a tap on it opens nothing
        DeviceRoutes.addLock(me, null, "Old lock").homeId = first.id;
        main.findViewById(R.id.nav_main_home).performClick();
        main.findViewById(R.id.nav_main_device).performClick();
        await(() -> grid.getCount() == 2 && grid.getChildCount() == 2);
        shadowOf(main).clearNextStartedActivities();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** Opens the home picker once it lists this many homes, and picks one. */
    private static void pickHome(TextView home, int position, int homes) throws Exception {
        await(() -> {
            home.performClick();
            return ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).getCount() == homes;
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ListView) picker.findViewById(android.R.id.list)).setItemChecked(position, true);
        picker.findViewById(R.id.tv_ok).performClick();
    }

    private static String nameOf(AbsListView grid) {
        return grid.getCount() == 0 ? null : ((SmartDevice) grid.getItemAtPosition(0)).getName();
    }
}
