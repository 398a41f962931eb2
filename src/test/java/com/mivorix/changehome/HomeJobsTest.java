/*
 * Drives the home screens under Robolectric against the app server reached through
 * MainTabsJobsTest.server, covering listing and creating homes, the five-home limit, the home
 * detail, member removal and admin switching, and invitations by contact phone or email. Setup
 * writes state straight to the server: sharedHome creates a home and completes an invite-and-agree
 * round trip. Screens are then opened with the same extras the app passes. Each test clicks views,
 * confirms dialogs with confirm, waits on asynchronous replies with await, and checks both the
 * toasts and the server's records through HomeRoutes and MessageRoutes. The Contacts provider
 * answers the contact picker's queries with a number the test sets.
 */
package com.mivorix.changehome;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mivorix.changehome.activity.HomeCreateActivity;
import com.mivorix.changehome.activity.HomeDetailActivity;
import com.mivorix.changehome.activity.HomeMemberActivity;
import com.mivorix.changehome.activity.HomeMemberInviteActivity;
import com.mivorix.changehome.activity.MainActivity;
import com.mivorix.changehome.entity.SmartHomeMember;
import com.mivorix.changehome.fragment.MainHomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import appserver.Account;
import appserver.Accounts;
import appserver.HomeRoutes;
import appserver.MessageRoutes;

import static com.mivorix.changehome.MainTabsJobsTest.inPage;
import static com.mivorix.changehome.MainTabsJobsTest.server;
import static com.mivorix.changehome.MainTabsJobsTest.startMain;
import static com.mivorix.changehome.TestSupport.await;
import static com.mivorix.changehome.TestSupport.expectToast;
import static com.mivorix.changehome.TestSupport.next;
import static com.mivorix.changehome.TestSupport.started;
import static com.mivorix.changehome.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab, creating a home, its detail, members and invitations. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Runs after every test so asynchronous work one test started finishes before the next test
     * begins.
     */
    @After
    public void settle() throws Exception {
        TestSupport.settle();
    }

    /** The system contacts app's data: one contact (id 7) with one number. */
    public static class Contacts extends ContentProvider {
        /**
         * Set by the test before the provider is registered; only contact id 7 gets this number
         * back.
         */
        static String sNumber;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // For phone queries the first selection argument is the contact id. Only "7" yields a
            // row, and any other id gets an empty cursor that still has the NUMBER column.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("7".equals(args[0])) {
                    phones.addRow(new Object[]{sNumber});
                }
                return phones;
            }
            // Every other URI is answered as a single-contact lookup whose id is the URI's last
            // segment, so ".../contacts/7" gives id "7" named "Neighbour".
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME});
            contact.addRow(new Object[]{uri.getLastPathSegment(), "Neighbour"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A home of owner that member has joined (invited and agreed, on the server). */
    static String sharedHome(Account owner, Account member) throws Exception {
        // server() sends the account's token with every call, so each account without a token is
        // signed in first.
        for (Account account : new Account[]{owner, member}) {
            if (account.token == null) {
                Accounts.signIn(account);
            }
        }
        // The create route's "data" field is the new home's id.
        String homeId = server(owner, "mivorix_home/create", "name", "Flat", "province", "Zhejiang",
                "city", "Hangzhou", "address", "Xihu 5").getString("data");
        server(owner, "mivorix_home/user/phone/invite", "homeId", homeId, "phoneCode", "+86", "phone", member.phone);
        // The member agrees to the first message in its list, which the invite just sent is
        // expected to be.
        server(member, "message/mivorix_home/invite/agree", "id", MessageRoutes.of(member.id).get(0).getString("id"));
        return homeId;
    }

    /** The member screen as HomeDetailActivity opens it. */
    static HomeMemberActivity members(String homeId, boolean isCreator, boolean isAdmin) {
        // These four extras are what the member screen reads. The creator and admin flags decide
        // which actions it offers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeMemberActivity.class)
                .putExtra("key_smart_home_id", homeId).putExtra("key_smart_home_name", "Flat")
                .putExtra("key_smart_home_is_creator", isCreator).putExtra("key_smart_home_is_admin", isAdmin);
        // setup() runs the activity through create, start and resume, so the member list load has
        // started by the time this returns.
        return Robolectric.buildActivity(HomeMemberActivity.class, intent).setup().get();
    }

    /**
     * Works only for support-library AlertDialogs, because the cast fails on a platform
     * AlertDialog such as the city picker. Idling the main looper runs whatever the click posted
     * before the test goes on.
     */
    static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void homeTabListsHomesAndCreatesOneInTheChosenCity() throws Exception {
        Account me = TestSupport.signIn();
        // One home exists before the tab opens, so the list starts at a count of 1.
        server(me, "mivorix_home/create", "name", "Flat");
        MainActivity main = startMain();
        main.findViewById(R.id.nav_main_home).performClick();
        ListView list = inPage(main, MainHomeFragment.class, R.id.list_view);
        await(() -> list.getCount() == 1);

        inPage(main, MainHomeFragment.class, R.id.page_action).performClick();
        HomeCreateActivity create = next(HomeCreateActivity.class);
        create.findViewById(R.id.rl_home_create_city).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's custom view holds a row of NumberPickers. Moving the first wheel to 1 gives
        // the city text asserted next.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((NumberPicker) wheels.getChildAt(0)).setValue(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Shanghai-Shanghai-Huangpu", text(create, R.id.tv_home_create_city));
        type(create, R.id.et_home_create_name, "Villa");
        // The first attempt has a name but no address, so it is refused with the detail-address
        // toast and nothing is created.
        create.findViewById(R.id.btn_home_create).performClick();
        expectToast(R.string.input_detail_address);
        type(create, R.id.et_home_create_address, "Bund 1");
        create.findViewById(R.id.btn_home_create).performClick();
        expectToast(R.string.operation_success);
        assertTrue(create.isFinishing());
        // Index 1 is the home just created and index 0 is the one made before the tab opened.
        HomeRoutes.Home home = HomeRoutes.homesOf(me.id).get(1);
        // The district is stored in front of the typed address with no separator: "Huangpu" +
        // "Bund 1" gives address "HuangpuBund 1".
        assertEquals("Villa Shanghai Shanghai HuangpuBund 1",
                home.name + " " + home.province + " " + home.city + " " + home.address);

        // Leaving the tab and coming back makes the fragment load again, which picks up the second
        // home.
        main.findViewById(R.id.nav_main_device).performClick();
        main.findViewById(R.id.nav_main_home).performClick();
        await(() -> list.getCount() == 2);
    }

    @Test
    public void sixthHomeIsRefused() throws Exception {
        Account me = TestSupport.signIn();
        // Five homes are created directly on the server, so the screen's create is the sixth. It
        // is refused and the server still holds five.
        for (int i = 0; i < 5; i++) {
            server(me, "mivorix_home/create", "name", "Home " + i);
        }
        HomeCreateActivity create = Robolectric.buildActivity(HomeCreateActivity.class).setup().get();
        type(create, R.id.et_home_create_name, "Sixth");
        type(create, R.id.et_home_create_address, "Road 6");
        create.findViewById(R.id.btn_home_create).performClick();
        expectToast(R.string.five_home_at_most);
        assertEquals(5, HomeRoutes.homesOf(me.id).size());
    }

    @Test
    public void detailShowsHomeAndMemberCountComesBackAfterRemoval() throws Exception {
        Account me = TestSupport.signIn();
        Account other = TestSupport.newAccount();
        // The home has two members: this account as creator and the other account, which joined
        // through the invite.
        String homeId = sharedHome(me, other);
        MainActivity main = startMain();
        main.findViewById(R.id.nav_main_home).performClick();
        ListView homes = inPage(main, MainHomeFragment.class, R.id.list_view);
        await(() -> homes.getCount() == 1);
        homes.performItemClick(null, 0, 0);
        HomeDetailActivity detail = next(HomeDetailActivity.class);
        await(() -> "Hangzhou".equals(text(detail, R.id.tv_home_detail_city)));
        // The member count "2" counts the creator together with the joined member.
        assertEquals(me.nickname + " Zhejiang Xihu 5 2", text(detail, R.id.tv_home_detail_creator) + " "
                + text(detail, R.id.tv_home_detail_province) + " " + text(detail, R.id.tv_home_detail_address)
                + " " + text(detail, R.id.tv_home_detail_member));

        detail.findViewById(R.id.ll_home_detail_member).performClick();
        Intent opened = started(HomeMemberActivity.class);
        // The member screen is built from the intent the detail really started, so it gets the
        // detail's own extras.
        HomeMemberActivity members = Robolectric.buildActivity(HomeMemberActivity.class, opened).setup().get();
        ListView list = members.findViewById(R.id.list_view);
        await(() -> list.getCount() == 2);
        // A long press on the second row asks to remove that member, and confirm accepts.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        confirm();
        expectToast(R.string.operation_success);
        await(() -> list.getCount() == 1);
        assertEquals(1, HomeRoutes.find(homeId).memberIds.size());

        members.onBackPressed();
        // The result the member screen set on back is handed to the detail by hand, and the
        // detail's member count then reads 1.
        shadowOf(detail).receiveResult(opened, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        assertEquals("1", text(detail, R.id.tv_home_detail_member));
    }

    @Test
    public void creatorMakesAndUnmakesAnAdmin() throws Exception {
        Account me = TestSupport.signIn();
        Account other = TestSupport.newAccount();
        String homeId = sharedHome(me, other);
        HomeMemberActivity members = members(homeId, true, true);
        ListView list = members.findViewById(R.id.list_view);
        await(() -> list.getCount() == 2);
        // Clicking the second row toggles that member's admin right: the first pass grants it and
        // the second removes it. Each pass is checked on the server, then in the reloaded list
        // item.
        for (boolean admin : new boolean[]{true, false}) {
            list.performItemClick(null, 1, 1);
            confirm();
            expectToast(R.string.operation_success);
            assertEquals(admin, HomeRoutes.isAdmin(other.id, homeId));
            await(() -> ((SmartHomeMember) list.getItemAtPosition(1)).isAdmin() == admin);
        }
    }

    @Test
    public void adminWhoLostTheRightCannotRemove() throws Exception {
        Account creator = TestSupport.newAccount();
        Account admin = TestSupport.signIn();
        // The signed-in app user is the admin here. The creator's account only acts through server
        // calls.
        String homeId = sharedHome(creator, admin);
        Account plain = TestSupport.newAccount();
        Accounts.signIn(plain);
        server(creator, "mivorix_home/user/phone/invite", "homeId", homeId, "phoneCode", "+86", "phone", plain.phone);
        server(plain, "message/mivorix_home/invite/agree", "id", MessageRoutes.of(plain.id).get(0).getString("id"));
        // The creator grants admin before the screen opens, so the screen loads as an admin's with
        // 3 members.
        server(creator, "mivorix_home/user/admin/switch", "homeId", homeId, "memberId", admin.id, "isAdmin", "true");
        HomeMemberActivity members = members(homeId, false, true);
        ListView list = members.findViewById(R.id.list_view);
        await(() -> list.getCount() == 3);
        // The right is withdrawn after the list has loaded, so the long press still reaches the
        // server, which refuses it: the toast shows and all 3 members remain.
        server(creator, "mivorix_home/user/admin/switch", "homeId", homeId, "memberId", admin.id, "isAdmin", "false");
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        confirm();
        expectToast(R.string.note_non_admin_no_permission);
        assertEquals(3, HomeRoutes.find(homeId).memberIds.size());
    }

    @Test
    public void inviteAPickedContactByPhoneThenByEmail() throws Exception {
        Account me = TestSupport.signIn();
        Account invitee = TestSupport.newAccount();
        String homeId = server(me, "mivorix_home/create", "name", "Flat").getString("data");
        // The contact's number carries a leading "0 " and a space after three digits. The field
        // must show the bare phone, e.g. "13800001111" is stored as "0 138 00001111" and expected
        // back as "13800001111".
        Contacts.sNumber = "0 " + invitee.phone.substring(0, 3) + " " + invitee.phone.substring(3);
        // Registers the provider under the contacts authority so the screen's ContactsContract
        // queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Granting the permission up front lets the picker start without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        HomeMemberActivity members = members(homeId, true, true);
        members.findViewById(R.id.page_action).performClick();
        HomeMemberInviteActivity invite = next(HomeMemberInviteActivity.class);
        invite.findViewById(R.id.iv_home_member_invite).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick returns ".../contacts/7", the one id the provider gives a number for.
        shadowOf(invite).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals(invitee.phone, text(invite, R.id.et_home_member_invite));
        invite.findViewById(R.id.btn_home_member_invite).performClick();
        expectToast(R.string.operation_success);
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        // The invitee's first message points at this home through its sourceId.
        assertEquals(homeId, MessageRoutes.of(invitee.id).get(0).getString("sourceId"));
        // A second invite to the same phone is refused once the first is pending.
        invite.findViewById(R.id.btn_home_member_invite).performClick();
        expectToast(R.string.note_member_already_invited);

        // An email with no registered account is refused by the server.
        type(invite, R.id.et_home_member_invite, "nobody@example.com");
        invite.findViewById(R.id.btn_home_member_invite).performClick();
        expectToast(R.string.note_account_not_register);
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
