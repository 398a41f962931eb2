/*
 * Robolectric tests of the lock jobs, for Zigbee locks paired through a new gateway and for Wi-Fi
 * locks added from the add screen. Each test signs in a fresh account through TuyaJobs, creates
 * its lock and drives the app's screens by clicks and list taps. It then checks both what the
 * screens show and what the server stored, by calling AppServer routes directly with
 * TuyaJobs.call. Lock events enter through TuyaHomeSdk.reportDps, and the app forwards them to the
 * server asynchronously. For that reason most checks poll with await instead of asserting at once,
 * and list screens are reloaded through their controller or a pull.
 */
package com.mivorix.changehome;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mivorix.changehome.activity.DeviceAddNameBindHomeActivity;
import com.mivorix.changehome.activity.DeviceAddTypeActivity;
import com.mivorix.changehome.activity.GatewayAddSubDeviceActivity;
import com.mivorix.changehome.activity.LockAddConnectActivity;
import com.mivorix.changehome.activity.LockAddGuideActivity;
import com.mivorix.changehome.activity.LockAddNetConfigActivity;
import com.mivorix.changehome.activity.LockCardDetailActivity;
import com.mivorix.changehome.activity.LockCardManageActivity;
import com.mivorix.changehome.activity.LockDetailActivity;
import com.mivorix.changehome.activity.LockFingerprintDetailActivity;
import com.mivorix.changehome.activity.LockFingerprintManageActivity;
import com.mivorix.changehome.activity.LockOperateLogActivity;
import com.mivorix.changehome.activity.LockOperateLogSearchActivity;
import com.mivorix.changehome.activity.LockPwdManageActivity;
import com.mivorix.changehome.activity.LockSettingsActivity;
import com.mivorix.changehome.activity.LockSettingsConfigActivity;
import com.mivorix.changehome.activity.MainActivity;
import com.mivorix.changehome.entity.SmartDevice;
import com.mivorix.changehome.ui.CustomProgress;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.Callable;

import appserver.Account;
import appserver.DeviceRoutes;
import appserver.HomeRoutes;
import appserver.LockRoutes;

import static com.mivorix.changehome.TestSupport.await;
import static com.mivorix.changehome.TestSupport.expectToast;
import static com.mivorix.changehome.TestSupport.next;
import static com.mivorix.changehome.TestSupport.started;
import static com.mivorix.changehome.TuyaJobs.call;
import static com.mivorix.changehome.TuyaJobs.confirm;
import static com.mivorix.changehome.TuyaJobs.dialog;
import static com.mivorix.changehome.TuyaJobs.from;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test creates its own account, home and lock instead of using another test's.
 */
@RunWith(RobolectricTestRunner.class)
public class ZigbeeWifiLockJobsTest {

    /** A Zigbee lock paired through a new gateway of the account's home. */
    static DeviceRoutes.Device zigbeeLock(Account account) throws Exception {
        // The gateway comes from GatewayJobsTest's own add flow, so its id and Tuya id belong to
        // this account's home.
        DeviceRoutes.Device gateway = GatewayJobsTest.addGateway(account);
        // The pairing screen is started from a bare activity, and next builds it once that start
        // is seen. Its pairing then starts the naming screen awaited on the next line.
        GatewayAddSubDeviceActivity.actionStart(from(), gateway.id, gateway.tuyaDeviceId);
        next(GatewayAddSubDeviceActivity.class);
        DeviceAddNameBindHomeActivity name = next(DeviceAddNameBindHomeActivity.class);
        // The lock record is found by the device id the naming screen received as "key_device_id".
        return DeviceRoutes.find(name.getIntent().getStringExtra("key_device_id"));
    }

    /** Adds a Wi-Fi lock from the add screen, on the phone's network; returns its record. */
    private static DeviceRoutes.Device addWifiLock(Account account) throws Exception {
        // Connecting the shadow WifiManager to "HomeNet" is what lets the network config screen
        // prefill the network name that is asserted below.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
        DeviceAddTypeActivity type = Robolectric.buildActivity(DeviceAddTypeActivity.class).setup().get();
        ((GridView) type.findViewById(R.id.gv_device_add_list)).performItemClick(null, 2, 2);
        // The add-type grid entry at position 2 is the one that opens LockAddGuideActivity, which
        // next asserts. The guide's button then opens the network config screen.
        next(LockAddGuideActivity.class).findViewById(R.id.btn_lock_add_guide).performClick();
        LockAddNetConfigActivity config = next(LockAddNetConfigActivity.class);
        assertEquals("HomeNet", ((EditText) config.findViewById(R.id.et_lock_add_wifi_name)).getText().toString());
        ((EditText) config.findViewById(R.id.et_lock_add_wifi_pwd)).setText("wifi-pass");
        // Submitting starts LockAddConnectActivity, which in turn starts the naming screen with
        // the device type "val_lock_type_wifi".
        config.findViewById(R.id.btn_lock_add_net_config).performClick();
        next(LockAddConnectActivity.class);
        DeviceAddNameBindHomeActivity name = next(DeviceAddNameBindHomeActivity.class);
        assertEquals("val_lock_type_wifi", name.getIntent().getStringExtra("key_device_type"));
        DeviceRoutes.Device lock = DeviceRoutes.find(name.getIntent().getStringExtra("key_device_id"));
        // The record's homeId is set to the first home of the account's admin home list.
        // TuyaJobs.signIn created exactly one home, and the detail screen needs it.
        lock.homeId = JSON.parseObject(call("mivorix_home/4/admin/get", "token", account.token))
                .getJSONArray("data").getJSONObject(0).getString("id");
        return lock;
    }

    /**
     * detail opens LockDetailActivity with the lock's type, home, ids and name. It waits for the
     * action row to get items, because the row fills only after a reply.
     */
    private static LockDetailActivity detail(DeviceRoutes.Device lock, String type) throws Exception {
        LockDetailActivity.actionStart(from(), type, lock.homeId, lock.id, lock.name, lock.tuyaDeviceId, true);
        LockDetailActivity detail = next(LockDetailActivity.class);
        RecyclerView actions = detail.findViewById(R.id.rv_lock_detail_action);
        await(() -> actions.getAdapter().getItemCount() > 0);
        return detail;
    }

    /** Taps an entry of the lock's action row. */
    private static void action(LockDetailActivity detail, int position) {
        RecyclerView actions = detail.findViewById(R.id.rv_lock_detail_action);
        // RecyclerView binds view holders only during layout, and nothing lays it out here.
        // Without this measure and layout, findViewHolderForAdapterPosition would return null for
        // the tapped position.
        actions.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        actions.layout(0, 0, 2000, 300);
        actions.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The lock reports data points, which the app's Tuya listener passes to the server. */
    private static void lockReports(DeviceRoutes.Device lock, String dps, String list, int rows) throws Exception {
        // The owner's token is used for the list route, so the poll sees the lock's rows even when
        // a test signs in other accounts.
        assertTrue(TuyaHomeSdk.reportDps(lock.tuyaDeviceId, dps));
        Account owner = appserver.Accounts.byId(lock.ownerId);
        // The poll waits for an exact row count; for example, one fingerprint_add report on an
        // empty list waits for 1.
        await(() -> JSON.parseObject(call(list, "token", owner.token, "lockId", lock.id)).getJSONArray("data")
                .size() == rows);
    }

    private static JSONArray rows(Account account, String list, DeviceRoutes.Device lock) throws Exception {
        // Callers read getJSONObject(0) from this array, so they call it only once a row is known
        // to exist.
        return JSON.parseObject(call(list, "token", account.token, "lockId", lock.id)).getJSONArray("data");
    }

    /** The lock reports a row, which another phone then deletes: each reload of the screen's list shows it as it is. */
    private static void addedThenDeletedElsewhere(Account account, DeviceRoutes.Device lock, String dps, String kind,
                                                  String idParam, ListView list, Callable<?> reload) throws Exception {
        // The lock's report must first bring the server list to exactly 1 row. Only then does the
        // reload have to show that one row.
        lockReports(lock, dps, "lock/" + kind + "/list", 1);
        reload.call();
        await(() -> list.getCount() == 1);
        // The delete route depends on kind: "password" gives "lock/password/remote/delete" with
        // passwordId, and "card" gives "lock/card/delete" with id. The id is taken from row 0 of a
        // fresh server list.
        call("lock/" + kind + ("password".equals(kind) ? "/remote" : "") + "/delete", "token", account.token,
                idParam, rows(account, "lock/" + kind + "/list", lock).getJSONObject(0).getString("id"));
        // The same reload must now show the row gone, proving the screen reads the server and does
        // not keep its old rows.
        reload.call();
        await(() -> list.getCount() == 0);
    }

    /** Whether a loading spinner is still shown. */
    private static boolean loading() {
        // getShownDialogs lists the dialogs shown since the last ShadowDialog.reset, so a
        // CustomProgress that was dismissed is not counted.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof CustomProgress && shown.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void addWifiLock() throws Exception {
        DeviceRoutes.Device lock = addWifiLock(TuyaJobs.signIn());
        // "W" is the init type the server records for a lock added through this Wi-Fi path.
        assertEquals("W", lock.lockInitType);
        // Pairing also left the lock's Tuya device bean online.
        assertTrue(TuyaHomeSdk.getDataInstance().getDeviceBean(lock.tuyaDeviceId).getIsOnline());

        // without a network name the lock joins nothing: the retry dialog
        LockAddConnectActivity.actionStart(from(), "", "wifi-pass");
        next(LockAddConnectActivity.class);
        dialog(R.string.note_config_net_fail);

        // with no home to pair into, then with the home list failing: the retry dialog, no spinner left
        TuyaHomeSdk.removeHomes();
        // The first pass runs with no homes in TuyaHomeSdk. dropSession at the end of a pass makes
        // the second pass's home list request fail.
        for (int i = 0; i < 2; i++) {
            // Clearing the dialogs stops dialog() from matching the previous pass's retry dialog,
            // and it limits loading() to this pass's spinners.
            ShadowDialog.reset();
            LockAddConnectActivity.actionStart(from(), "HomeNet", "wifi-pass");
            next(LockAddConnectActivity.class);
            dialog(R.string.note_config_net_fail);
            assertFalse(loading());
            TuyaHomeSdk.getUserInstance().dropSession();
        }
    }

    @Test
    public void zigbeeRemoteUnlock() throws Exception {
        Account account = TuyaJobs.signIn();
        DeviceRoutes.Device lock = zigbeeLock(account);
        LockDetailActivity detail = detail(lock, "val_lock_type_zigbee");
        detail.findViewById(R.id.iv_lock_detail_lock).performClick();
        expectToast(R.string.remote_unlock_success);
        // The log is polled with an empty keyword until its first row is a remote unlock.
        await(() -> {
            JSONArray rows = JSON.parseObject(call("log/list", "token", account.token, "lockId", lock.id,
                    "keyword", "")).getJSONObject("data").getJSONArray("dataList");
            return !rows.isEmpty() && rows.getJSONObject(0).getIntValue("type") == LockRoutes.LOG_REMOTE_UNLOCK;
        });

        // the app hears no report any more: the timeout message after 15 s
        TuyaHomeSdk.onDestroy();
        detail.findViewById(R.id.iv_lock_detail_lock).performClick();
        // 160 steps of 100 fake ms pass the 15 s limit while taking only about 1.6 s of real time.
        TuyaJobs.idle(16000);
        expectToast(R.string.note_network_connect_error);
    }

    @Test
    public void wifiLockUnlocksAndKeepsItsSettings() throws Exception {
        DeviceRoutes.Device lock = addWifiLock(TuyaJobs.signIn());
        LockDetailActivity detail = detail(lock, "val_lock_type_wifi");
        // A Wi-Fi lock reports success as operation_success, where the Zigbee lock above reports
        // remote_unlock_success.
        detail.findViewById(R.id.iv_lock_detail_lock).performClick();
        expectToast(R.string.operation_success);
        // Action entry 4 opens the settings screen, and the lock type must reach it unchanged in
        // its intent.
        action(detail, 4);
        assertEquals("val_lock_type_wifi", next(LockSettingsActivity.class).getIntent().getStringExtra("key_lock_type"));
    }

    @Test
    public void zigbeeSettingsChangeAndDelete() throws Exception {
        Account account = TuyaJobs.signIn();
        DeviceRoutes.Device lock = zigbeeLock(account);
        // another phone of the account chose sound 3, so the picker offers default, 2 and 3
        call("door/lock/settings/doorbell/sound/update", "token", account.token, "lockId", lock.id, "doorbellSound", "3");
        // the lock reports its child lock on and its bolt jammed
        assertTrue(TuyaHomeSdk.reportDps(lock.tuyaDeviceId, "{\"children_locked\":true,\"bolt_status\":3}"));
        // The poll waits until the server's door lock status is 3, so the settings screen loads
        // the jammed state rather than racing the report.
        await(() -> JSON.parseObject(call("door/lock/key/get", "token", account.token, "lockId", lock.id))
                .getJSONObject("data").getJSONObject("doorLock").getJSONObject("doorLockStatus").getIntValue("status") == 3);
        action(detail(lock, "val_lock_type_zigbee"), 4);
        // The controller is kept so the screen can be cycled through restart later, which makes it
        // load the settings again.
        ActivityController<LockSettingsActivity> screen =
                Robolectric.buildActivity(LockSettingsActivity.class, started(LockSettingsActivity.class)).setup();
        LockSettingsActivity settings = screen.get();
        assertEquals("On", ((TextView) settings.findViewById(R.id.tv_lock_settings_children_locked)).getText().toString());
        assertEquals("Jammed", ((TextView) settings.findViewById(R.id.tv_lock_settings_bolt_status)).getText().toString());

        // row, switch it, option picked (-1: none), then the setting stored
        Object[][] changes = {
                {R.id.ll_lock_settings_door_bell_sound, false, 1, "doorbellSound", 2},
                {R.id.ll_lock_settings_notify_volume, false, 2, "tipsVolume", 3},
                {R.id.ll_lock_settings_active_near, true, 2, "activeDistance", 3},
                {R.id.ll_lock_settings_language, false, 1, "language", "EN"},
                {R.id.ll_lock_settings_double_verify, true, -1, "twoFactorAuth", true}};
        // For example, the doorbell row needs no switch, picks index 1 in the picker (2, since the
        // picker offers default, 2 and 3) and expects doorbellSound 2. The double-verify row turns
        // the switch on, skips the picker and expects twoFactorAuth true.
        for (Object[] change : changes) {
            // Idling between rows lets the previous row's reload and its spinner finish before the
            // next click.
            TuyaJobs.idle(500);
            settings.findViewById((int) change[0]).performClick();
            LockSettingsConfigActivity config = next(LockSettingsConfigActivity.class);
            if ((boolean) change[1]) {
                config.findViewById(R.id.switch_lock_settings).performClick();
            }
            if ((int) change[2] >= 0) {
                config.findViewById(R.id.btn_lock_settings).performClick();
                // The latest dialog is the picker just opened by btn_lock_settings.
                Dialog picker = ShadowDialog.getLatestDialog();
                ((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, (int) change[2], 0);
                picker.findViewById(R.id.tv_ok).performClick();
            }
            // The config screen's text is captured before saving, so the reloaded settings screen
            // can be compared against it.
            String shown = shown(config);
            config.findViewById(R.id.page_action).performClick();
            expectToast(R.string.operation_success);
            assertTrue(config.isFinishing());
            // get returns fastjson's own value type. The expected value must therefore be an
            // Integer, String or Boolean matching what the server sent, or equals fails.
            assertEquals(change[4], JSON.parseObject(call("door/lock/settings", "token", account.token, "lockId",
                    lock.id)).getJSONObject("data").get(change[3]));

            // back on the settings screen, which loads the settings again: once loaded, the row shows the choice
            screen.pause().stop().restart().start().resume();
            // Each try opens a new config screen from the row, because the reload answers later.
            // The poll succeeds once that screen shows the saved switch state and value.
            await(() -> {
                settings.findViewById((int) change[0]).performClick();
                return shown.equals(shown(next(LockSettingsConfigActivity.class)));
            });
        }

        settings.findViewById(R.id.btn_lock_settings_delete).performClick();
        confirm(R.string.note_delete_lock);
        // Deleting from settings returns to MainActivity. The server record goes away, and after
        // that the Tuya device bean does too.
        next(MainActivity.class);
        assertNull(DeviceRoutes.find(lock.id));
        await(() -> TuyaHomeSdk.getDataInstance().getDeviceBean(lock.tuyaDeviceId) == null);
    }

    /** What a setting's screen shows: its switch and its value. */
    private static String shown(LockSettingsConfigActivity config) {
        // The switch state and the content text are joined with a space, so both have to match for
        // a row to count as reloaded.
        return ((Switch) config.findViewById(R.id.switch_lock_settings)).isChecked() + " "
                + ((TextView) config.findViewById(R.id.tv_lock_settings_content)).getText();
    }

    @Test
    public void fingerprints() throws Exception {
        Account account = TuyaJobs.signIn();
        DeviceRoutes.Device lock = zigbeeLock(account);
        // One fingerprint_add report on an empty lock gives exactly one fingerprint row.
        lockReports(lock, "{\"fingerprint_add\":\"3\"}", "lock/fingerprint/list", 1);
        // Action entry 1 opens fingerprint management.
        action(detail(lock, "val_lock_type_zigbee"), 1);
        // The controller is kept so that pause and resume can reload the list later.
        ActivityController<LockFingerprintManageActivity> manage = Robolectric.buildActivity(
                LockFingerprintManageActivity.class, started(LockFingerprintManageActivity.class)).setup();
        ListView list = manage.get().findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        LockFingerprintDetailActivity item = next(LockFingerprintDetailActivity.class);
        item.findViewById(R.id.switch_lock_fingerprint_detail_forced).performClick();
        expectToast(R.string.operation_success);
        // Turning on the detail's forced switch saves immediately, and the server row's forced
        // becomes true.
        assertTrue(rows(account, "lock/fingerprint/list", lock).getJSONObject(0).getBoolean("forced"));
        // The detail screen is opened again from the same row to rename the fingerprint.
        list.performItemClick(null, 0, 0);
        item = next(LockFingerprintDetailActivity.class);
        ((EditText) item.findViewById(R.id.et_lock_fingerprint_detail_alias)).setText("Thumb");
        item.findViewById(R.id.btn_lock_fingerprint_detail_save).performClick();
        expectToast(R.string.operation_success);
        assertEquals("Thumb", rows(account, "lock/fingerprint/list", lock).getJSONObject(0).getString("alias"));

        // A long click on row 0 asks to delete it, and confirming empties the server list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm(R.string.note_delete_fingerprint);
        await(() -> rows(account, "lock/fingerprint/list", lock).isEmpty());
        addedThenDeletedElsewhere(account, lock, "{\"fingerprint_add\":\"4\"}", "fingerprint", "id", list,
                () -> manage.pause().resume());
    }

    @Test
    public void cards() throws Exception {
        Account account = TuyaJobs.signIn();
        DeviceRoutes.Device lock = zigbeeLock(account);
        // A card_add report gives the one card row the card screen starts with.
        lockReports(lock, "{\"card_add\":\"41\"}", "lock/card/list", 1);
        // Action entry 2 opens card management.
        action(detail(lock, "val_lock_type_zigbee"), 2);
        ActivityController<LockCardManageActivity> manage = Robolectric.buildActivity(
                LockCardManageActivity.class, started(LockCardManageActivity.class)).setup();
        ListView list = manage.get().findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        LockCardDetailActivity item = next(LockCardDetailActivity.class);
        ((EditText) item.findViewById(R.id.et_lock_card_detail_alias)).setText("Blue card");
        item.findViewById(R.id.btn_lock_card_detail_save).performClick();
        expectToast(R.string.operation_success);
        assertEquals("Blue card", rows(account, "lock/card/list", lock).getJSONObject(0).getString("alias"));

        // As with fingerprints, a long click and confirm delete the card on the server.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm(R.string.note_delete_card);
        await(() -> rows(account, "lock/card/list", lock).isEmpty());
        addedThenDeletedElsewhere(account, lock, "{\"card_add\":\"42\"}", "card", "id", list,
                () -> manage.pause().resume());
    }

    @Test
    public void zigbeePasswordRemoteDelete() throws Exception {
        Account account = TuyaJobs.signIn();
        DeviceRoutes.Device lock = zigbeeLock(account);
        // The password added by the lock starts as one row.
        lockReports(lock, "{\"password_add\":\"482913\"}", "lock/password/list", 1);
        // the lock opens with it: the password is in use from then on
        assertTrue(TuyaHomeSdk.reportDps(lock.tuyaDeviceId, "{\"password_unlock\":\"482913\"}"));
        // Status 3 is the in-use state that the list item must show as "In use".
        await(() -> rows(account, "lock/password/list", lock).getJSONObject(0).getIntValue("status") == 3);
        // Action entry 0 opens password management.
        action(detail(lock, "val_lock_type_zigbee"), 0);
        ListView list = next(LockPwdManageActivity.class).findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() == 1);
        // The row view is built straight from the adapter, since the list itself is never laid
        // out.
        assertEquals("In use", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_item_lock_pwd_status)).getText().toString());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm(R.string.note_delete_pwd);
        await(() -> rows(account, "lock/password/list", lock).isEmpty());
        addedThenDeletedElsewhere(account, lock, "{\"password_add\":\"507316\"}", "password", "passwordId", list,
                () -> {
                    // This list reloads on a pull, which calls the SwipeRefreshLayout's listener
                    // directly.
                    TestSupport.pull((SwipeRefreshLayout) list.getParent());
                    return null;
                });
    }

    @Test
    public void operationLogAndSearch() throws Exception {
        Account account = TuyaJobs.signIn();
        DeviceRoutes.Device lock = zigbeeLock(account);
        // The fingerprint_add and card_unlock reports give two log rows, though the poll waits
        // only for the fingerprint row.
        lockReports(lock, "{\"fingerprint_add\":\"5\",\"card_unlock\":\"9\"}", "lock/fingerprint/list", 1);
        // Action entry 3 opens the operation log.
        action(detail(lock, "val_lock_type_zigbee"), 3);
        LockOperateLogActivity log = next(LockOperateLogActivity.class);
        ListView list = log.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ((EditText) log.findViewById(R.id.et_lock_operate_log_search)).setText("card");
        log.findViewById(R.id.tv_lock_operate_log_search).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        // a keyword that matches nothing leaves no rows behind
        ((EditText) log.findViewById(R.id.et_lock_operate_log_search)).setText("nothing");
        log.findViewById(R.id.tv_lock_operate_log_search).performClick();
        // getCount is read here instead of the adapter's count.
        await(() -> list.getCount() == 0);

        LockOperateLogSearchActivity.actionStart(from(), lock.id, lock.homeId);
        LockOperateLogSearchActivity search = next(LockOperateLogSearchActivity.class);
        com.zhy.view.flowlayout.TagFlowLayout tags = search.findViewById(R.id.tfl_lock_operate_log_search);
        // The tag at child index 3 leads to exactly one hit among this lock's two log rows.
        tags.getChildAt(3).performClick();
        ListView hits = search.findViewById(R.id.list_view);
        await(() -> hits.getAdapter() != null && hits.getAdapter().getCount() == 1);
        ((EditText) search.findViewById(R.id.et_lock_operate_log_search)).setText("nothing");
        search.findViewById(R.id.tv_lock_operate_log_search).performClick();
        await(() -> hits.getCount() == 0);
    }

    @Test
    public void deviceTabFollowsAndDeletes() throws Exception {
        Account account = TuyaJobs.signIn();
        DeviceRoutes.Device lock = zigbeeLock(account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gv_main_device_list);
        // The grid holds two devices: the gateway and, at position 1, the lock.
        await(() -> grid.getAdapter().getCount() == 2);
        // Taking the lock's Tuya device offline must show up in the grid's item 1 without any
        // action in the app.
        TuyaHomeSdk.setOnline(lock.tuyaDeviceId, false);
        await(() -> !((SmartDevice) grid.getAdapter().getItem(1)).isOnline());

        // A long click on position 1 asks to delete the lock. Once it is gone, the gateway left at
        // position 0 is deleted the same way.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        confirm(R.string.note_delete_lock);
        await(() -> grid.getAdapter().getCount() == 1);
        assertNull(DeviceRoutes.find(lock.id));
        await(() -> TuyaHomeSdk.getDataInstance().getDeviceBean(lock.tuyaDeviceId) == null);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        confirm(R.string.note_delete_gateway);
        await(() -> grid.getAdapter().getCount() == 0);
    }

    @Test
    public void deletedLockAndAdminOnlyAreReported() throws Exception {
        Account owner = TuyaJobs.signIn();
        DeviceRoutes.Device lock = zigbeeLock(owner);
        lockReports(lock, "{\"fingerprint_add\":\"2\"}", "lock/fingerprint/list", 1);
        // The fingerprint's id is read from the owner's list, for the member's detail screen.
        String fingerprintId = rows(owner, "lock/fingerprint/list", lock).getJSONObject(0).getString("id");

        // a plain member of the home may see the lock but not rename its fingerprints
        Account member = TuyaJobs.signIn();
        // Adding the member to the home's record directly makes the member a plain member of the
        // owner's home.
        HomeRoutes.find(lock.homeId).memberIds.add(member.id);
        LockFingerprintDetailActivity.actionStart(from(), false, fingerprintId, "Fingerprint 2", "", false);
        LockFingerprintDetailActivity item = next(LockFingerprintDetailActivity.class);
        ((EditText) item.findViewById(R.id.et_lock_fingerprint_detail_alias)).setText("Mine");
        item.findViewById(R.id.btn_lock_fingerprint_detail_save).performClick();
        // Saving an alias as that member is refused with the admin-only toast.
        expectToast(R.string.note_only_admin_can_operate);

        // The owner deletes the lock on the server before the detail screen opens.
        call("door/lock/delete", "token", owner.token, "lockId", lock.id);
        LockDetailActivity.actionStart(from(), "val_lock_type_zigbee", lock.homeId, lock.id, lock.name,
                lock.tuyaDeviceId, true);
        LockDetailActivity detail = next(LockDetailActivity.class);
        // Opening a deleted lock's detail shows note_lock_deleted and finishes the screen.
        expectToast(R.string.note_lock_deleted);
        assertTrue(detail.isFinishing());
    }
}
