/*
 * Drives the Bluetooth lock screens end to end under Robolectric: each test signs in, adds the
 * simulated lock through the device-add flow, then runs one lock job such as unlocking, sending or
 * deleting passwords, reading the battery, setting the time, uploading logs or deleting the lock.
 * Each test checks both the simulated lock's own state and what the app server holds, through raw
 * route calls and record lookups. The helpers chain: scan walks the add-type grid and guide,
 * addLock picks the scanned lock and names it, detail opens the lock screen and waits for its key,
 * and settings opens the settings action from a fresh detail screen. The fields mLock and mMain
 * are shared, so addLock must run before anything reads mMain.
 */
package com.mivorix.changehome;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.blelock.sdk.SimulatedLock;
import com.mivorix.changehome.activity.BleDeviceScanActivity;
import com.mivorix.changehome.activity.DeviceAddNameBindHomeActivity;
import com.mivorix.changehome.activity.DeviceAddTypeActivity;
import com.mivorix.changehome.activity.LockAddGuideActivity;
import com.mivorix.changehome.activity.LockDetailActivity;
import com.mivorix.changehome.activity.LockPwdManageActivity;
import com.mivorix.changehome.activity.LockPwdSendActivity;
import com.mivorix.changehome.activity.LockSettingsActivity;
import com.mivorix.changehome.activity.LockTimeActivity;
import com.mivorix.changehome.activity.MainActivity;
import com.mivorix.changehome.app.MyApplication;
import com.mivorix.changehome.util.date.DateUtil;
import com.mivorix.changehome.util.storage.PeachPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appserver.BleRoutes;
import appserver.DeviceRoutes;

import static com.mivorix.changehome.TestSupport.await;
import static com.mivorix.changehome.TuyaJobs.call;
import static com.mivorix.changehome.TuyaJobs.confirm;
import static com.mivorix.changehome.TestSupport.expectToast;
import static com.mivorix.changehome.TuyaJobs.from;
import static com.mivorix.changehome.TuyaJobs.idle;
import static com.mivorix.changehome.TestSupport.next;
import static com.mivorix.changehome.TuyaJobs.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Bluetooth lock jobs, against the lock SDK stand-in's simulated lock. */
@RunWith(RobolectricTestRunner.class)
public class BleLockJobsTest {

    /**
     * The lock held by the application-wide lock object, taken fresh in each setUp; tests change
     * its range, battery, time, passwords and reset state to steer what the app sees.
     */
    private SimulatedLock mLock;
    /**
     * The main screen that addLock ends on; it stays null until addLock has run, and a second
     * addLock replaces it.
     */
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // Bluetooth is switched on and coarse location granted before any screen starts, so the
        // scan that addLock runs has both in place.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        mLock = MyApplication.sPPLOCK.getLock();
        signIn();
    }

    /** Device tab "+" → Bluetooth lock → guide → scan → tap the lock (INIT_LOCK); then until it is in the home. */
    private DeviceRoutes.Device addLock() throws Exception {
        BleDeviceScanActivity scan = scan();
        ListView list = scan.findViewById(R.id.lv_ble_device_scan);
        // Position 0 is the only row, because scan returned only after the list held exactly one
        // device; the click starts binding the lock.
        list.performItemClick(null, 0, 0);
        DeviceAddNameBindHomeActivity name = next(DeviceAddNameBindHomeActivity.class);
        // The naming screen is started with the Bluetooth lock type and the lock's own name as
        // extras, and both are checked before naming.
        assertEquals("val_lock_type_bluetooth", name.getIntent().getStringExtra("key_device_type"));
        assertEquals(mLock.getName(), name.getIntent().getStringExtra("key_device_name"));
        // Gives the naming screen 500 ms of idle time before its name button is pressed.
        idle(500);
        name.findViewById(R.id.btn_device_add_name).performClick();
        // Naming ends on the main screen, which is kept in mMain so deviceTabDeletesTheLock can
        // reach its device grid.
        mMain = next(MainActivity.class);
        // The server record is looked up by the device id the naming screen was started with, so
        // the returned value is null if nothing was stored.
        return DeviceRoutes.find(name.getIntent().getStringExtra("key_device_id"));
    }

    /**
     * Opens the add-type screen on its own, picks the lock type, passes the guide and returns the
     * scan screen; only a device count of exactly one ends the wait, so the list must hold the
     * single simulated lock.
     */
    private BleDeviceScanActivity scan() throws Exception {
        GridView types = Robolectric.buildActivity(DeviceAddTypeActivity.class).setup().get()
                .findViewById(R.id.gv_device_add_list);
        // Item 0 of the type grid is the lock entry here, while GatewayJobsTest picks item 1 for a
        // gateway.
        types.performItemClick(null, 0, 0);
        next(LockAddGuideActivity.class).findViewById(R.id.btn_lock_add_guide).performClick();
        BleDeviceScanActivity scan = next(BleDeviceScanActivity.class);
        final ListView list = scan.findViewById(R.id.lv_ble_device_scan);
        await(() -> list.getAdapter().getCount() == 1);
        return scan;
    }

    /** The lock's screen as the device tab opens it, once its info is loaded. */
    private LockDetailActivity detail(final DeviceRoutes.Device lock) throws Exception {
        // Starts the lock screen directly with the Bluetooth type and the record's home, id and
        // name, passing null and true for the last two arguments.
        LockDetailActivity.actionStart(from(), "val_lock_type_bluetooth", lock.homeId, lock.id, lock.name, null, true);
        LockDetailActivity detail = next(LockDetailActivity.class);
        // The wait ends only when MyApplication.CURRENT_KEY reports this lock's MAC, so callers
        // never click on a screen whose key belongs to nothing or to another lock.
        await(() -> lock.mac.equals(MyApplication.CURRENT_KEY.getLockMac()));
        return detail;
    }

    /** LockDetail's "lock settings" action (the 4th for an admin of a Bluetooth lock). */
    private LockSettingsActivity settings(DeviceRoutes.Device lock) throws Exception {
        // Each call builds a new detail screen and waits for its key again before opening
        // settings.
        detail(lock).onItemClick(3);
        return next(LockSettingsActivity.class);
    }

    private static String log(DeviceRoutes.Device lock) throws Exception {
        // Returns the server's log list for the lock as raw text; callers only search it with
        // contains, so any entry holding the phrase counts.
        return call("log/list", "token", PeachPreference.getAccountToken(), "lockId", lock.id);
    }

    @Test
    public void addLockBindsAndNamesIt() throws Exception {
        DeviceRoutes.Device lock = addLock();
        assertTrue(mLock.isBound());
        assertEquals(mLock.getMac(), lock.mac);
        // "B" is the init type the server stores for a lock bound over Bluetooth, while the Zigbee
        // lock in GatewayJobsTest gets "Z".
        assertEquals("B", lock.lockInitType);
        assertTrue(lock.homeId != null);
        // A lookup by the simulated lock's MAC must return the very record found by device id.
        assertEquals(lock, BleRoutes.byMac(mLock.getMac()));
    }

    @Test
    public void addLockTheServerHasRefused() throws Exception {
        addLock();
        // The lock is reset after binding while the server still holds its record, so adding it
        // again is expected to end in the generic failure toast.
        mLock.reset();
        signIn();
        ((ListView) scan().findViewById(R.id.lv_ble_device_scan)).performItemClick(null, 0, 0);
        expectToast(R.string.operation_fail);
    }

    @Test
    public void unlockLogsItAndShowsTheReminder() throws Exception {
        DeviceRoutes.Device lock = addLock();
        // The reminder is turned on for this MAC before the screen opens, and ShadowDialog is
        // reset after it opens, so the only dialog seen is the one raised by the unlock.
        PeachPreference.setShowLockingDialog(lock.mac, true);
        LockDetailActivity detail = detail(lock);
        ShadowDialog.reset();
        detail.findViewById(R.id.iv_lock_detail_lock).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The lock's first record must be an app unlock, and the server log must later gain the
        // matching entry.
        assertEquals(SimulatedLock.RECORD_APP_UNLOCK, mLock.getRecords().get(0).getInt("recordType"));
        await(() -> log(lock).contains("Bluetooth unlock"));
    }

    @Test
    public void unlockOutOfRangeThenConnectingAgain() throws Exception {
        DeviceRoutes.Device lock = addLock();
        LockDetailActivity detail = detail(lock);
        mLock.setInRange(false);
        detail.findViewById(R.id.iv_lock_detail_lock).performClick();
        // Out of range, the click only asks the user to come nearer: the lock keeps no record and
        // the log gains no unlock entry.
        expectToast(R.string.onte_make_sure_lock_nearby);
        assertTrue(mLock.getRecords().isEmpty());
        assertFalse(log(lock).contains("Bluetooth unlock"));

        // Back in range, the same button unlocks, logs it and leaves the app connected to the
        // lock's MAC.
        mLock.setInRange(true);
        detail.findViewById(R.id.iv_lock_detail_lock).performClick();
        await(() -> log(lock).contains("Bluetooth unlock"));
        assertTrue(MyApplication.sPPLOCK.isConnected(lock.mac));
    }

    private static View page(ViewPager pager, int tab) {
        // Reads a tab's view through the adapter set on the pager, which must be a
        // FragmentPagerAdapter or the cast throws.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    @Test
    public void sendPasswordAddsAndSharesIt() throws Exception {
        DeviceRoutes.Device lock = addLock();
        LockPwdSendActivity.actionStart(from(), lock.id, lock.name);
        LockPwdSendActivity send = next(LockPwdSendActivity.class);
        final View page = page(send.findViewById(R.id.vp_lock_send_pwd), 0);
        // Sharing before any password has been added is refused with a toast.
        send.findViewById(R.id.page_action).performClick();
        expectToast(R.string.note_add_pwd_first);
        // Tab 0 fills in a nine-digit password by itself; the test waits for it, keeps it and adds
        // it under the name "Cleaner".
        await(() -> ((TextView) page.findViewById(R.id.tv_lock_send_pwd)).getText().toString().matches("\\d{9}"));
        String pwd = ((TextView) page.findViewById(R.id.tv_lock_send_pwd)).getText().toString();
        ((TextView) page.findViewById(R.id.et_lock_send_pwd_name)).setText("Cleaner");
        page.findViewById(R.id.btn_lock_send_pwd).performClick();
        expectToast(R.string.note_pwd_add_success);
        // The added password must now appear in the server's password list for the lock.
        assertTrue(call("lock/password/list", "token", PeachPreference.getAccountToken(), "lockId", lock.id)
                .contains(pwd));

        // A second press of the page action opens the share dialog; item 0 of its grid starts an
        // intent that wraps the SMS intent in EXTRA_INTENT, and its body must carry the password.
        send.findViewById(R.id.page_action).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_share)).performItemClick(null, 0, 0);
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent sms = shared.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sms.getStringExtra("sms_body").contains(pwd));
    }

    @Test
    public void periodPasswordForTheSamePeriodIsRefused() throws Exception {
        DeviceRoutes.Device lock = addLock();
        LockPwdSendActivity.actionStart(from(), lock.id, lock.name);
        LockPwdSendActivity send = next(LockPwdSendActivity.class);
        ViewPager pager = send.findViewById(R.id.vp_lock_send_pwd);
        // Switches to tab 2, whose generated code the test expects to be exactly eight digits.
        pager.setCurrentItem(2);
        final View page = page(pager, 2);
        await(() -> ((TextView) page.findViewById(R.id.tv_lock_send_pwd)).getText().toString().matches("\\d{8}"));
        ((TextView) page.findViewById(R.id.et_lock_send_pwd_name)).setText("Guest");
        page.findViewById(R.id.btn_lock_send_pwd).performClick();
        expectToast(R.string.note_pwd_add_success);
        // Generating again for the same period after one was added is refused with its own note.
        page.findViewById(R.id.tv_lock_send_pwd_generate).performClick();
        expectToast(R.string.note_generate_passcode_same_period);
    }

    @Test
    public void deletePasswordThroughTheLock() throws Exception {
        DeviceRoutes.Device lock = addLock();
        // Opening the detail screen first leaves this lock's MAC in the current key before the
        // manage screen is used.
        detail(lock);
        // The same password is placed on both sides, as a permanent one on the server and in the
        // simulated lock with the type value 2, so the delete can be checked on each.
        call("lock/password/permanent/add", "token", PeachPreference.getAccountToken(), "lockId", lock.id,
                "password", "7654321", "alias", "Guest", "forced", "0");
        mLock.addKeyboardPwd(2, "7654321");
        LockPwdManageActivity.actionStart(from(), "val_lock_type_bluetooth", lock.id, true);
        final ListView list = next(LockPwdManageActivity.class).findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() == 1);
        // A long press on the only row asks for confirmation; after it the row goes away and the
        // password is gone from both the lock and the server list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm(R.string.note_delete_pwd);
        await(() -> list.getAdapter().getCount() == 0);
        assertFalse(mLock.getKeyboardPwds().containsKey("7654321"));
        assertFalse(call("lock/password/list", "token", PeachPreference.getAccountToken(), "lockId", lock.id)
                .contains("7654321"));
    }

    @Test
    public void readBatteryAndRemindSwitch() throws Exception {
        final DeviceRoutes.Device lock = addLock();
        LockSettingsActivity settings = settings(lock);
        // The battery is changed after the settings screen is open, so the value 42 can reach the
        // record and the label only through the sync button.
        mLock.setBattery(42);
        settings.findViewById(R.id.iv_lock_settings_battery_sync).performClick();
        await(() -> lock.electricQuantity == 42);
        final TextView battery = settings.findViewById(R.id.tv_lock_settings_battery);
        await(() -> battery.getText().toString().startsWith("42"));
        // The reminder switch flips the stored per-MAC flag, whatever its starting value, so the
        // check compares against the negation of the value read just before.
        boolean remind = PeachPreference.isShowLockingDialog(lock.mac);
        settings.findViewById(R.id.switch_lock_settings_reminder).performClick();
        assertEquals(!remind, PeachPreference.isShowLockingDialog(lock.mac));
    }

    @Test
    public void uploadPasswordUnlockLog() throws Exception {
        final DeviceRoutes.Device lock = addLock();
        // A one-time password is added on the server and in the lock with the type value 3, then
        // entered once at the lock, which leaves a password-unlock record for the upload to carry.
        call("lock/password/once/add", "token", PeachPreference.getAccountToken(), "lockId", lock.id,
                "password", "1357924", "alias", "Guest", "forced", "0");
        mLock.addKeyboardPwd(3, "1357924");
        assertTrue(mLock.enterPassword("1357924"));
        settings(lock).findViewById(R.id.ll_lock_settings_upload_log).performClick();
        confirm(R.string.note_upload_operate_log_touch_screen);
        expectToast(R.string.operation_success);
        // After the upload the server log holds the password unlock and the lock's own records are
        // empty.
        assertTrue(log(lock).contains("Password unlock: 1357924"));
        assertTrue(mLock.getRecords().isEmpty());
        // the one-time password has been used: it reads expired
        LockPwdManageActivity.actionStart(from(), "val_lock_type_bluetooth", lock.id, true);
        final ListView list = next(LockPwdManageActivity.class).findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Expired", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_item_lock_pwd_status)).getText().toString());
    }

    @Test
    public void lockTimeShownAndSetToThePhones() throws Exception {
        DeviceRoutes.Device lock = addLock();
        // One day back is 24 * 3600 * 1000 = 86,400,000 ms, and the final 1000L makes the product
        // a long.
        long dayAgo = System.currentTimeMillis() - 24 * 3600 * 1000L;
        mLock.setTime(dayAgo);
        settings(lock).findViewById(R.id.ll_lock_settings_lock_time).performClick();
        LockTimeActivity time = next(LockTimeActivity.class);
        final TextView shown = time.findViewById(R.id.tv_lock_time);
        // Only the yyyy-MM-dd prefix of the shown time is compared, so the seconds passing between
        // setting and showing the time do not matter.
        final String day = DateUtil.getDateToString(dayAgo, "yyyy-MM-dd");
        await(() -> shown.getText().toString().startsWith(day));
        time.findViewById(R.id.btn_lock_time_sync).performClick();
        expectToast(R.string.operation_success);
        // After the sync the lock's clock must be within 60,000 ms, one minute, of the phone's
        // clock.
        assertTrue(Math.abs(mLock.getTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void deleteLockThroughTheLockAndTheServer() throws Exception {
        DeviceRoutes.Device lock = addLock();
        settings(lock).findViewById(R.id.btn_lock_settings_delete).performClick();
        confirm(R.string.note_delete_lock);
        next(MainActivity.class);
        // Deleting from settings unbinds the simulated lock and removes the server record.
        assertFalse(mLock.isBound());
        assertNull(DeviceRoutes.find(lock.id));
    }

    @Test
    public void deleteLockResetByHandAfterAsking() throws Exception {
        DeviceRoutes.Device lock = addLock();
        LockSettingsActivity settings = settings(lock);
        // out of range first: the screen asks to come nearer, then the lock reset by hand is tried again
        mLock.setInRange(false);
        settings.findViewById(R.id.btn_lock_settings_delete).performClick();
        confirm(R.string.note_delete_lock);
        expectToast(R.string.onte_make_sure_lock_nearby);
        mLock.setInRange(true);
        // The lock is back in range but reset by hand, so after 3500 ms of idle time the screen
        // asks whether to delete the record anyway.
        mLock.reset();
        settings.findViewById(R.id.btn_lock_settings_delete).performClick();
        confirm(R.string.note_delete_lock);
        idle(3500);
        confirm(R.string.onte_lock_reset_still_delete);
        next(MainActivity.class);
        assertNull(DeviceRoutes.find(lock.id));
    }

    @Test
    public void deviceTabDeletesTheLock() throws Exception {
        DeviceRoutes.Device lock = addLock();
        // The first main screen is kept, because the second addLock below replaces mMain while
        // grid still belongs to this first screen.
        MainActivity main = mMain;
        final GridView grid = mMain.findViewById(R.id.gv_main_device_list);
        await(() -> grid.getAdapter().getCount() == 1);
        AdapterView.OnItemLongClickListener longClick = grid.getOnItemLongClickListener();
        // The listener is called directly on the grid for position 0, the lock's only tile.
        longClick.onItemLongClick(grid, null, 0, 0);
        confirm(R.string.note_delete_lock);
        await(() -> grid.getAdapter().getCount() == 0);
        assertFalse(mLock.isBound());
        assertNull(DeviceRoutes.find(lock.id));

        // added again, then reset by hand: a second delete on the same tab asks to delete it anyway
        DeviceRoutes.Device again = addLock();
        // Switching to the home tab and back to the device tab reloads the grid, which must then
        // show the re-added lock.
        main.findViewById(R.id.nav_main_home).performClick();
        main.findViewById(R.id.nav_main_device).performClick();
        await(() -> grid.getAdapter().getCount() == 1);
        mLock.reset();
        longClick.onItemLongClick(grid, null, 0, 0);
        confirm(R.string.note_delete_lock);
        idle(3500);
        confirm(R.string.onte_lock_reset_still_delete);
        // Only the server record is checked, and the wait lets the delete finish after the second
        // confirmation.
        await(() -> DeviceRoutes.find(again.id) == null);
    }
}
