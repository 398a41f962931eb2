/*
 * Drives gateway pairing, the gateway detail screen and adding a Zigbee lock through a gateway,
 * under Robolectric with the Tuya home SDK and the app server in the same process. addGateway and
 * detail are static and work only from their arguments: addGateway walks add-type item 1, the
 * guide and the connect screen to the naming screen, presses its button and polls for
 * MainActivity, and detail opens the detail screen for a record it returns. The other tests change
 * the SDK's homes, session and online flags and expect the matching retry dialogs, toasts or
 * notes.
 */
package com.mivorix.changehome;

import android.content.Intent;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.mivorix.changehome.activity.DeviceAddNameBindHomeActivity;
import com.mivorix.changehome.activity.DeviceAddTypeActivity;
import com.mivorix.changehome.activity.GatewayAddConnectActivity;
import com.mivorix.changehome.activity.GatewayAddGuideActivity;
import com.mivorix.changehome.activity.GatewayAddSubDeviceActivity;
import com.mivorix.changehome.activity.GatewayDetailActivity;
import com.mivorix.changehome.activity.LockAddGuideActivity;
import com.mivorix.changehome.activity.MainActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import appserver.Account;
import appserver.DeviceRoutes;

import static com.mivorix.changehome.TestSupport.await;
import static com.mivorix.changehome.TestSupport.expectToast;
import static com.mivorix.changehome.TestSupport.next;
import static com.mivorix.changehome.TuyaJobs.confirm;
import static com.mivorix.changehome.TuyaJobs.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GatewayJobsTest {

    /** Pairs a gateway from the add screen and names it into the account's home; returns its record. */
    static DeviceRoutes.Device addGateway(Account account) throws Exception {
        DeviceAddTypeActivity type = Robolectric.buildActivity(DeviceAddTypeActivity.class).setup().get();
        GridView grid = type.findViewById(R.id.gv_device_add_list);
        // Item 1 of the add-type grid is the gateway, while BleLockJobsTest uses item 0 for the
        // lock.
        grid.performItemClick(null, 1, 1);
        next(GatewayAddGuideActivity.class).findViewById(R.id.btn_gateway_add_guide).performClick();
        // The connect screen is only passed through; the naming screen follows once pairing has
        // finished.
        next(GatewayAddConnectActivity.class);
        DeviceAddNameBindHomeActivity name = next(DeviceAddNameBindHomeActivity.class);
        // The expected home is the first admin home the server lists for the account's token.
        String homeId = JSON.parseObject(TuyaJobs.call("mivorix_home/4/admin/get", "token", account.token))
                .getJSONArray("data").getJSONObject(0).getString("id");
        String id = name.getIntent().getStringExtra("key_device_id");
        TuyaJobs.idle(500);
        name.findViewById(R.id.btn_device_add_name).performClick();
        Intent main = null;
        // Polls up to 100 rounds of 100 ms idle time, about 10 seconds at most, for the activity
        // that the name button starts.
        for (int i = 0; i < 100 && main == null; i++) {
            TuyaJobs.idle(100);
            main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen must be started with the home the gateway joined, and the server record
        // must carry the same home.
        assertEquals(homeId, main.getStringExtra("key_smart_home_id"));
        DeviceRoutes.Device gateway = DeviceRoutes.find(id);
        assertEquals(homeId, gateway.homeId);
        return gateway;
    }

    static GatewayDetailActivity detail(DeviceRoutes.Device gateway) throws Exception {
        GatewayDetailActivity.actionStart(TuyaJobs.from(), true, gateway.homeId, gateway.id,
                gateway.tuyaDeviceId, gateway.name, "0", true);
        return next(GatewayDetailActivity.class);
    }

    @Test
    public void addGateway() throws Exception {
        DeviceRoutes.Device gateway = addGateway(TuyaJobs.signIn());
        assertEquals("Gateway", gateway.name);
        // A freshly paired gateway must show as online in the SDK's data.
        assertTrue(TuyaHomeSdk.getDataInstance().getDeviceBean(gateway.tuyaDeviceId).getIsOnline());
    }

    @Test
    public void failedActivationOffersRetry() throws Exception {
        TuyaJobs.signIn();
        // no home to pair into, then no session: the retry dialog each time
        TuyaHomeSdk.removeHomes();
        Robolectric.buildActivity(GatewayAddConnectActivity.class).setup();
        dialog(R.string.note_config_net_fail);
        ShadowDialog.reset();
        TuyaHomeSdk.getUserInstance().dropSession();
        Robolectric.buildActivity(GatewayAddConnectActivity.class).setup();
        // Confirming the retry with no session fails again, so the same failure dialog appears
        // once more.
        confirm(R.string.note_config_net_fail);
        dialog(R.string.note_config_net_fail);
    }

    @Test
    public void leavingBeforeTheTokenComesPairsNothing() throws Exception {
        TuyaJobs.signIn();
        // the screen is up, its home and token replies still on their way; the user leaves
        ActivityController<GatewayAddConnectActivity> screen =
                Robolectric.buildActivity(GatewayAddConnectActivity.class).create().start().resume();
        screen.get().onBackPressed();
        confirm(R.string.note_cancel_config_net);
        // The screen is torn down fully, then 5000 ms of idle time lets the late replies arrive;
        // none of them may start another activity.
        screen.pause().stop().destroy();
        TuyaJobs.idle(5000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void gatewayDetailFollowsStateAndDeletes() throws Exception {
        Account account = TuyaJobs.signIn();
        DeviceRoutes.Device gateway = addGateway(account);
        GatewayDetailActivity screen = detail(gateway);
        // Taking the gateway offline while its screen is open raises the offline toast, and it is
        // set back online before the delete steps.
        TuyaHomeSdk.setOnline(gateway.tuyaDeviceId, false);
        expectToast(R.string.device_offline);
        TuyaHomeSdk.setOnline(gateway.tuyaDeviceId, true);

        // A lock record tied to the gateway blocks the first delete; once that lock is deleted on
        // the server, the same delete goes through.
        DeviceRoutes.Device lock = DeviceRoutes.addLock(account, "Z", "lock");
        lock.gatewayId = gateway.id;
        screen.findViewById(R.id.btn_gateway_detail_delete).performClick();
        confirm(R.string.note_delete_gateway);
        expectToast(R.string.note_gateway_binded_cannot_delete);
        TuyaJobs.call("door/lock/delete", "token", account.token, "lockId", lock.id);

        screen.findViewById(R.id.btn_gateway_detail_delete).performClick();
        confirm(R.string.note_delete_gateway);
        // A successful delete closes the screen and removes the gateway both from the SDK's data
        // and from the server.
        await(screen::isFinishing);
        await(() -> TuyaHomeSdk.getDataInstance().getDeviceBean(gateway.tuyaDeviceId) == null);
        assertNull(DeviceRoutes.find(gateway.id));
    }

    @Test
    public void addZigbeeLockThroughGateway() throws Exception {
        Account account = TuyaJobs.signIn();
        DeviceRoutes.Device gateway = addGateway(account);
        // The detail screen's page action leads to the lock guide, whose button starts sub-device
        // pairing through this gateway.
        detail(gateway).findViewById(R.id.page_action).performClick();
        next(LockAddGuideActivity.class).findViewById(R.id.btn_lock_add_guide).performClick();
        next(GatewayAddSubDeviceActivity.class);
        DeviceAddNameBindHomeActivity name = next(DeviceAddNameBindHomeActivity.class);
        assertEquals("val_lock_type_zigbee", name.getIntent().getStringExtra("key_device_type"));
        DeviceRoutes.Device lock = DeviceRoutes.find(name.getIntent().getStringExtra("key_device_id"));
        assertEquals("Z", lock.lockInitType);
        assertEquals(gateway.id, lock.gatewayId);
        // The new lock's Tuya id begins with the gateway's Tuya id.
        assertTrue(lock.tuyaDeviceId.startsWith(gateway.tuyaDeviceId));

        // an offline gateway pairs nothing: the retry dialog
        TuyaHomeSdk.setOnline(gateway.tuyaDeviceId, false);
        GatewayAddSubDeviceActivity.actionStart(TuyaJobs.from(), gateway.id,
                gateway.tuyaDeviceId);
        next(GatewayAddSubDeviceActivity.class);
        // Offline, the sub-device screen shows the connect-failure dialog.
        dialog(R.string.note_connect_fail);
    }
}
