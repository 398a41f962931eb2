/*
 * Drives the message tab under Robolectric. Messages are placed on the server with
 * MessageRoutes.send or created through real routes such as invites and lock alarms, then
 * MainActivity opens on its message tab. Helpers read whichever MsgListFragment page is visible,
 * so each result depends on the page the ViewPager shows. The tests cover the notification and
 * alert pages, read-marking and the unread badge, single delete and page clear, answering
 * invitations, and pushed messages together with the notifications they post and the screens those
 * notifications open.
 */
package com.mivorix.changehome;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivorix.changehome.activity.MainActivity;
import com.mivorix.changehome.activity.MsgDetailActivity;
import com.mivorix.changehome.entity.Message;
import com.mivorix.changehome.entity.SmartHome;
import com.mivorix.changehome.fragment.MainHomeFragment;
import com.mivorix.changehome.fragment.MainMsgFragment;
import com.mivorix.changehome.fragment.MsgListFragment;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import appserver.Account;
import appserver.Accounts;
import appserver.DeviceRoutes;
import appserver.MessageRoutes;

import static com.mivorix.changehome.HomeJobsTest.confirm;
import static com.mivorix.changehome.HomeJobsTest.text;
import static com.mivorix.changehome.MainTabsJobsTest.inPage;
import static com.mivorix.changehome.MainTabsJobsTest.server;
import static com.mivorix.changehome.MainTabsJobsTest.startMain;
import static com.mivorix.changehome.TestSupport.await;
import static com.mivorix.changehome.TestSupport.expectToast;
import static com.mivorix.changehome.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab: its two pages, a message's detail, delete, clear, invitations and pushes. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * Runs after every test so asynchronous replies finish before the next test begins.
     */
    @After
    public void settle() throws Exception {
        TestSupport.settle();
    }

    /**
     * Message contents used to tell which message a page shows first.
     */
    private static final String KEY = "You received a key";
    private static final String PRY = "Someone tried to pry the lock open";

    /** MainActivity on its message tab. */
    private static MainActivity msgTab() {
        MainActivity main = startMain();
        // The nav click switches the pager to the message tab, item 2.
        main.findViewById(R.id.nav_main_msg).performClick();
        return main;
    }

    /** The list of the page shown. */
    private static ListView shownList(MainActivity main) {
        // inPage returns the MsgListFragment child whose user-visible hint is set, which means the
        // page currently shown.
        return inPage(main, MsgListFragment.class, R.id.list_view);
    }

    /** The shown page has loaded, empty, and no older load is still on its way to overwrite a push's reload. */
    private static void awaitEmptyPage(MainActivity main) throws Exception {
        await(() -> inPage(main, MsgListFragment.class, R.id.layout_no_data).getVisibility() == View.VISIBLE);
        // Settling after the empty page appears keeps an earlier load from replacing the list once
        // a push has reloaded it.
        TestSupport.settle();
    }

    private static String firstShown(MainActivity main) {
        ListView list = shownList(main);
        // Returns null on an empty list so await conditions can compare without an exception.
        return list.getCount() == 0 ? null : ((Message) list.getItemAtPosition(0)).getContent();
    }

    private static int count(Account account, String method) {
        int count = 0;
        for (JSONObject msg : MessageRoutes.of(account.id)) {
            // Counts the server's messages whose "method" matches. In the delete test "N" marks
            // notification-page messages and "W" the alert.
            count += method.equals(msg.getString("method")) ? 1 : 0;
        }
        return count;
    }

    private static String badge(MainActivity main) {
        View badge = main.findViewById(R.id.rl_nav_main_new_msg);
        // An empty string when the badge is hidden, so it never equals a count.
        return badge.getVisibility() == View.VISIBLE ? text(main, R.id.tv_nav_main_new_msg) : "";
    }

    @Test
    public void headersShowTheNotificationAndAlertPages() throws Exception {
        Account me = TestSupport.signIn();
        // Type 11 shows on the notification page and type 73 on the alert page, as the waits below
        // expect.
        MessageRoutes.send(me.id, 11, null, null, "Door", KEY, null);
        MessageRoutes.send(me.id, 73, null, null, "Door", PRY, null);
        MainActivity main = msgTab();
        ViewPager pages = inPage(main, MainMsgFragment.class, R.id.vp_main_msg);
        await(() -> KEY.equals(firstShown(main)) && shownList(main).getCount() == 1);

        inPage(main, MainMsgFragment.class, R.id.tv_main_msg_alert).performClick();
        assertEquals(MainMsgFragment.TAB_ALERT, pages.getCurrentItem());
        await(() -> PRY.equals(firstShown(main)) && shownList(main).getCount() == 1);
        inPage(main, MainMsgFragment.class, R.id.tv_main_msg_notify).performClick();
        assertEquals(MainMsgFragment.TAB_NOTIIFICATION, pages.getCurrentItem());
        assertEquals(KEY, firstShown(main));

        // a swipe to the alert page marks its label as a tap does
        pages.setCurrentItem(MainMsgFragment.TAB_ALERT);
        TextView alert = inPage(main, MainMsgFragment.class, R.id.tv_main_msg_alert);
        assertEquals(main.getResources().getColor(R.color.text_blue), alert.getCurrentTextColor());
    }

    @Test
    public void openingAMessageMarksItReadAndTheBadgeFollows() throws Exception {
        Account me = TestSupport.signIn();
        MessageRoutes.send(me.id, 11, null, null, "Door", "Old key", null);
        MessageRoutes.send(me.id, 11, null, null, "Door", KEY, null);
        MainActivity main = msgTab();
        // Both messages are unread, so the badge shows "2".
        await(() -> "2".equals(badge(main)) && shownList(main).getCount() == 2);
        // Row 0 holds KEY, the later of the two messages.
        shownList(main).performItemClick(null, 0, 0);
        MsgDetailActivity detail = next(MsgDetailActivity.class);
        assertEquals("Door " + KEY, text(detail, R.id.tv_msg_detail_title) + " " + text(detail, R.id.tv_msg_detail_content));
        // A plain message hides the agree button.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_msg_detail_agree).getVisibility());
        await(() -> "1".equals(badge(main)));
        // Server index 0 is the opened message and now read; index 1 stays unread, which gives a
        // badge of 1.
        assertTrue(MessageRoutes.of(me.id).get(0).getBooleanValue("haveRead"));
        assertFalse(MessageRoutes.of(me.id).get(1).getBooleanValue("haveRead"));
    }

    @Test
    public void deleteOneThenClearTheShownPage() throws Exception {
        Account me = TestSupport.signIn();
        MessageRoutes.send(me.id, 11, null, null, "Door", "Old key", null);
        MessageRoutes.send(me.id, 11, null, null, "Door", KEY, null);
        MessageRoutes.send(me.id, 73, null, null, "Door", PRY, null);
        MainActivity main = msgTab();
        ListView list = shownList(main);
        await(() -> list.getCount() == 2);
        // Deletes the first notification after confirm. The alert sits on the other page and is
        // untouched.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        await(() -> list.getCount() == 1);
        assertEquals(1, count(me, "N"));

        View clear = inPage(main, MainMsgFragment.class, R.id.page_action);
        // Clearing empties only the shown page, leaving 0 "N" messages and the 1 "W" alert.
        clear.performClick();
        confirm();
        expectToast(R.string.operation_success);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, inPage(main, MsgListFragment.class, R.id.layout_no_data).getVisibility());
        assertEquals(0, count(me, "N"));
        assertEquals(1, count(me, "W"));
        // On an empty page a clear is refused with a toast, before any dialog.
        clear.performClick();
        expectToast(R.string.note_no_data_in_list);

        // the alert is deleted on another phone: the page's next load empties it
        inPage(main, MainMsgFragment.class, R.id.tv_main_msg_alert).performClick();
        ListView alerts = shownList(main);
        await(() -> alerts.getCount() == 1);
        // Deletes through the server route, outside the app; switching tabs away and back makes
        // the page load again.
        server(me, "message/delete", "id", MessageRoutes.of(me.id).get(0).getString("id"));
        main.findViewById(R.id.nav_main_home).performClick();
        main.findViewById(R.id.nav_main_msg).performClick();
        await(() -> alerts.getCount() == 0);
    }

    @Test
    public void acceptOneInvitationAndRefuseAnother() throws Exception {
        Account me = TestSupport.signIn();
        Account owner = TestSupport.newAccount();
        Accounts.signIn(owner);
        // Flat's invite is sent first and Cabin's second, so this account gets two invitations.
        for (String name : new String[]{"Flat", "Cabin"}) {
            String homeId = server(owner, "mivorix_home/create", "name", name).getString("data");
            server(owner, "mivorix_home/user/phone/invite", "homeId", homeId, "phoneCode", "+86", "phone", me.phone);
        }
        MainActivity main = msgTab();
        ListView list = shownList(main);
        await(() -> list.getCount() == 2);
        for (int answer : new int[]{R.id.btn_msg_detail_refuse, R.id.btn_msg_detail_agree}) {
            // Refuse goes to row 0 and agree to row 1. Only Flat is joined at the end, so row 1 is
            // the earlier invite, Flat, and row 0 is Cabin.
            list.performItemClick(null, answer == R.id.btn_msg_detail_refuse ? 0 : 1, 0);
            MsgDetailActivity detail = next(MsgDetailActivity.class);
            detail.findViewById(answer).performClick();
            expectToast(R.string.operation_success);
            assertTrue(detail.isFinishing());
            // A second tap on the finishing detail is refused as already answered.
            detail.findViewById(answer).performClick();
            expectToast(R.string.note_msg_already_confirm);
        }

        main.findViewById(R.id.nav_main_home).performClick();
        ListView homes = inPage(main, MainHomeFragment.class, R.id.list_view);
        await(() -> homes.getCount() == 1);
        assertEquals("Flat", ((SmartHome) homes.getItemAtPosition(0)).getName());
    }

    /** The last notification posted, and the screen its tap opens. */
    private static MainActivity tapLastNotification(String type, String content) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Takes the newest posted notification and reads the intent its PendingIntent wraps.
        Intent tap = shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(type + " " + content, tap.getStringExtra("key_msg_type") + " " + tap.getStringExtra("key_message_content"));
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // Pager item 2 is the message tab, the item the message nav button selects.
        assertEquals(2, ((ViewPager) opened.findViewById(R.id.nsv_main)).getCurrentItem());
        return opened;
    }

    @Test
    public void pushedInvitationReloadsThePageAndItsNotificationOpensTheMessageTab() throws Exception {
        Account me = TestSupport.signIn();
        Account owner = TestSupport.newAccount();
        Accounts.signIn(owner);
        String homeId = server(owner, "mivorix_home/create", "name", "Flat").getString("data");
        MainActivity main = msgTab();
        ListView list = shownList(main);
        // The page must be loaded and empty before the invite, so the reload the push triggers is
        // the one that shows it.
        awaitEmptyPage(main);

        server(owner, "mivorix_home/user/phone/invite", "homeId", homeId, "phoneCode", "+86", "phone", me.phone);
        // No tap happens here; the pushed invitation alone makes the list reach 1.
        await(() -> list.getCount() == 1);
        tapLastNotification("val_msg_type_notification", firstShown(main));
    }

    @Test
    public void lockAlarmReachesTheAlertPageAndItsNotificationShowsItsDialog() throws Exception {
        Account me = TuyaJobs.signIn();
        DeviceRoutes.Device lock = ZigbeeWifiLockJobsTest.zigbeeLock(me);
        // more devices join the home: the lock is still heard once
        ZigbeeWifiLockJobsTest.zigbeeLock(me);
        MainActivity main = msgTab();
        inPage(main, MainMsgFragment.class, R.id.tv_main_msg_alert).performClick();
        ListView alerts = shownList(main);
        awaitEmptyPage(main);
        // someone tries to force the lock (alert type 73)
        assertTrue(TuyaHomeSdk.reportDps(lock.tuyaDeviceId, "{\"alarm\":73}"));
        await(() -> alerts.getCount() == 1);
        String alert = firstShown(main);
        // The alarm is saved on the server for the lock's owner with type 73.
        assertEquals(73, MessageRoutes.of(lock.ownerId).get(0).getIntValue("type"));
        TestSupport.settle();
        // After settling the owner still has exactly one message, so the second lock in the home
        // did not duplicate the alarm.
        assertEquals(1, MessageRoutes.of(lock.ownerId).size());
        tapLastNotification("val_msg_type_alert", alert);
        // The MainActivity opened from the notification shows a dialog carrying the alert's text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(alert, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
