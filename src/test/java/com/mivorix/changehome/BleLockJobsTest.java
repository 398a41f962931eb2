package com.mivorix.changehome;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.blelock.sdk.SimulatedLock;
import com.mivorix.changehome.activity.BleDeviceScanActivity;
import com.mivorix.changehome.activity.DeviceAddNameBindHomeActivity;
import com.mivorix.changehome.activity.DeviceAddTypeActivity;
import com.mivorix.changehome.activity.LockAddGuideActivity;
import com.mivorix.changehome.activity.LockDetailActivity;
import com.mivorix.changehome.activity.MainActivity;
import com.mivorix.changehome.app.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appserver.Account;
import appserver.BleRoutes;
import appserver.DeviceRoutes;

import static com.mivorix.changehome.TuyaJobs.await;
import static com.mivorix.changehome.TuyaJobs.expectToast;
import static com.mivorix.changehome.TuyaJobs.from;
import static com.mivorix.changehome.TuyaJobs.idle;
import static com.mivorix.changehome.TuyaJobs.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleLockJobsTest {

    private SimulatedLock mLock;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        mLock = MyApplication.sPPLOCK.getLock();
    }

    /** Add type → guide → scan → tap the lock: it is initialised, bound, then named into the home. */
    private DeviceRoutes.Device addLock() throws Exception {
        GridView grid = Robolectric.buildActivity(DeviceAddTypeActivity.class).setup().get()
                .findViewById(R.id.gv_device_add_list);
        grid.performItemClick(null, 0, 0);
        next(LockAddGuideActivity.class).findViewById(R.id.btn_lock_add_guide).performClick();
        final ListView list = next(BleDeviceScanActivity.class).findViewById(R.id.lv_ble_device_scan);
        await(() -> list.getAdapter().getCount() == 1 && list.getAdapter().isEnabled(0));
        list.performItemClick(null, 0, 0);
        DeviceAddNameBindHomeActivity name = next(DeviceAddNameBindHomeActivity.class);
        assertEquals("val_lock_type_bluetooth", name.getIntent().getStringExtra("key_device_type"));
        assertEquals(mLock.getName(), name.getIntent().getStringExtra("key_device_name"));
        idle(500);
        name.findViewById(R.id.btn_device_add_name).performClick();
        next(MainActivity.class);
        return DeviceRoutes.find(name.getIntent().getStringExtra("key_device_id"));
    }

    /** The lock's detail screen as the device tab opens it, once the lock info is loaded. */
    private LockDetailActivity detail(DeviceRoutes.Device lock) throws Exception {
        LockDetailActivity.actionStart(from(), "val_lock_type_bluetooth", lock.homeId, lock.id, lock.name, null, true);
        LockDetailActivity detail = next(LockDetailActivity.class);
        await(() -> lock.mac.equals(MyApplication.CURRENT_KEY.getLockMac()));
        return detail;
    }

    @Test
    public void addLock_bindsItAndNamesItIntoTheHome() throws Exception {
        TuyaJobs.signIn();
        DeviceRoutes.Device lock = addLock();
        assertTrue(mLock.isBound());
        assertEquals(mLock.getMac(), lock.mac);
        assertEquals("B", lock.lockInitType);
        assertTrue(lock.homeId != null);
        assertEquals(lock, BleRoutes.byMac(mLock.getMac()));
    }

    @Test
    public void addLock_refusedWhenTheServerHasIt() throws Exception {
        TuyaJobs.signIn();
        addLock();
        mLock.reset();
        TuyaJobs.signIn();
        GridView grid = Robolectric.buildActivity(DeviceAddTypeActivity.class).setup().get()
                .findViewById(R.id.gv_device_add_list);
        grid.performItemClick(null, 0, 0);
        next(LockAddGuideActivity.class).findViewById(R.id.btn_lock_add_guide).performClick();
        final ListView list = next(BleDeviceScanActivity.class).findViewById(R.id.lv_ble_device_scan);
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        expectToast(R.string.operation_fail);
    }

    @Test
    public void unlock_postsTheLogAndShowsTheReminder() throws Exception {
        TuyaJobs.signIn();
        DeviceRoutes.Device lock = addLock();
        com.mivorix.changehome.util.storage.PeachPreference.setShowLockingDialog(lock.mac, true);
        LockDetailActivity detail = detail(lock);
        ShadowDialog.reset();
        detail.findViewById(R.id.iv_lock_detail_lock).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        await(() -> TuyaJobs.call("log/list", "token", com.mivorix.changehome.util.storage.PeachPreference
                .getAccountToken(), "lockId", lock.id).contains("Bluetooth unlock"));
        assertEquals(SimulatedLock.RECORD_APP_UNLOCK, mLock.getRecords().get(0).getInt("recordType"));
    }

    @Test
    public void unlock_outOfRange() throws Exception {
        TuyaJobs.signIn();
        LockDetailActivity detail = detail(addLock());
        mLock.setInRange(false);
        detail.findViewById(R.id.iv_lock_detail_lock).performClick();
        expectToast(R.string.onte_make_sure_lock_nearby);
        assertFalse(TuyaJobs.call("log/list", "token", com.mivorix.changehome.util.storage.PeachPreference
                .getAccountToken(), "lockId", MyApplication.CURRENT_KEY.getLockId()).contains("Bluetooth unlock"));
    }
}
