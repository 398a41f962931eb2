// Part of the app server stand-in: the devices (gateways and locks) of the accounts and homes, the
// Tuya gateway and lock registrations, remote unlock through the Tuya cloud stand-in, and the data
// points the app reports from it (main/device/list, tuya/*, door/lock/alias/home/update).
package appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.util.ArrayList;
import java.util.List;

public class DeviceRoutes {

    public static final int TYPE_LOCK = 1;
    public static final int TYPE_GATEWAY = 2;
    /** The Tuya model ids the app sends for its Wi-Fi and Zigbee locks. */
    private static final String MODEL_WIFI_LOCK = "3acggvdvt10";

    /** A gateway or a lock. A lock's passwords, fingerprints, cards, settings and log are in LockRoutes. */
    public static class Device {
        public final String id;
        public final int deviceType;
        /** "B", "W" or "Z" for a lock. */
        public final String lockInitType;
        public final String ownerId;
        public volatile String name;
        public volatile String homeId;
        public volatile String tuyaDeviceId;
        public volatile String localKey;
        public volatile String productId;
        public volatile String uuid;
        /** The server id of the gateway a Zigbee lock is paired through. */
        public volatile String gatewayId;
        /** Shown as the lock's serial number. */
        public volatile String serialNumber;
        public volatile String mac;
        public volatile int electricQuantity = 100;

        Device(String id, int deviceType, String lockInitType, String ownerId, String name) {
            this.id = id;
            this.deviceType = deviceType;
            this.lockInitType = lockInitType;
            this.ownerId = ownerId;
            this.name = name;
        }
    }

    private static final List<Device> DEVICES = new ArrayList<>();
    private static int sNextId = 1;

    static void register() {
        AppServer.on("main/device/list", DeviceRoutes::list);
        AppServer.on("tuya/gateway/add", ex -> addTuya(ex, TYPE_GATEWAY));
        AppServer.on("tuya/lock/add", ex -> addTuya(ex, TYPE_LOCK));
        AppServer.on("tuya/gateway/alias/home/update", ex -> update(ex, ex.param("deviceId")));
        AppServer.on("door/lock/alias/home/update", ex -> update(ex, ex.param("lockId")));
        AppServer.on("tuya/gateway/delete", DeviceRoutes::deleteGateway);
        AppServer.on("tuya/remote/unlock", ex -> unlock(ex, "Z"));
        AppServer.on("tuya/lock/wifi/open", ex -> unlock(ex, "W"));
        AppServer.on("tuya/command/report", DeviceRoutes::report);
    }

    /** A new lock of the account, in no home yet. */
    public static synchronized Device addLock(Account owner, String lockInitType, String name) {
        Device device = new Device(String.valueOf(sNextId++), TYPE_LOCK, lockInitType, owner.id, name);
        DEVICES.add(device);
        return device;
    }

    public static synchronized Device find(String id) {
        for (Device device : DEVICES) {
            if (device.id.equals(id)) {
                return device;
            }
        }
        return null;
    }

    static synchronized Device byTuyaId(String tuyaDeviceId) {
        for (Device device : DEVICES) {
            if (tuyaDeviceId != null && tuyaDeviceId.equals(device.tuyaDeviceId)) {
                return device;
            }
        }
        return null;
    }

    static synchronized void remove(Device device) {
        DEVICES.remove(device);
    }

    /** The owner and the admins of its home manage a device. */
    public static boolean isAdmin(Account account, Device device) {
        return device.ownerId.equals(account.id)
                || (device.homeId != null && HomeRoutes.isAdmin(account.id, device.homeId));
    }

    /** The owner and the members of its home see and use a device. */
    public static boolean canUse(Account account, Device device) {
        HomeRoutes.Home home = device.homeId == null ? null : HomeRoutes.find(device.homeId);
        return device.ownerId.equals(account.id) || (home != null && home.memberIds.contains(account.id));
    }

    /** The devices of a home, or without mivorixHomeId those of mine that are in no home. */
    private static synchronized Object list(Exchange ex) {
        Account me = ex.account();
        String homeId = ex.param("mivorixHomeId");
        JSONArray data = new JSONArray();
        for (Device device : DEVICES) {
            boolean listed = homeId == null ? device.homeId == null && device.ownerId.equals(me.id)
                    : homeId.equals(device.homeId) && canUse(me, device);
            if (!listed) {
                continue;
            }
            JSONObject obj = new JSONObject(true);
            obj.put("id", device.id);
            obj.put("name", device.name);
            obj.put("img", null);
            obj.put("deviceType", device.deviceType);
            obj.put("lockInitType", device.lockInitType);
            obj.put("tuyaDeviceId", device.tuyaDeviceId);
            if (device.deviceType == TYPE_GATEWAY) {
                obj.put("modelName", "Gateway");
                obj.put("exField1", String.valueOf(subDevices(device).size()));
            } else {
                obj.put("modelName", device.lockInitType + " lock");
                obj.put("exField1", String.valueOf(device.electricQuantity));
                obj.put("exField2", device.mac);
            }
            data.add(obj);
        }
        return Reply.ok(data);
    }

    private static synchronized List<Device> subDevices(Device gateway) {
        List<Device> list = new ArrayList<>();
        for (Device device : DEVICES) {
            if (gateway.id.equals(device.gatewayId)) {
                list.add(device);
            }
        }
        return list;
    }

    /** A device paired through Tuya; data is its new id. 951: that Tuya device is registered already. */
    private static synchronized Object addTuya(Exchange ex, int deviceType) {
        Account me = ex.account();
        if (byTuyaId(ex.param("id")) != null) {
            return Reply.code(951);
        }
        String lockType = deviceType == TYPE_GATEWAY ? null
                : MODEL_WIFI_LOCK.equals(ex.param("modelId")) ? "W" : "Z";
        Device device = new Device(String.valueOf(sNextId++), deviceType, lockType, me.id, ex.param("name"));
        device.tuyaDeviceId = ex.param("id");
        device.localKey = ex.param("localKey");
        device.productId = ex.param("productId");
        device.uuid = ex.param("uuid");
        device.serialNumber = device.uuid;
        device.gatewayId = ex.param("gatewayId");
        Device gateway = device.gatewayId == null ? null : find(device.gatewayId);
        if (gateway != null) {
            device.homeId = gateway.homeId;
        }
        DEVICES.add(device);
        return Reply.ok(device.id);
    }

    /** Names a device and puts it in a home. 951: no such device; 952: not its admin; 953: not an admin of the home. */
    private static synchronized Object update(Exchange ex, String id) {
        Account me = ex.account();
        Device device = find(id);
        String homeId = ex.param("mivorixHomeId");
        if (device == null) {
            return Reply.code(951);
        }
        if (!isAdmin(me, device)) {
            return Reply.code(952);
        }
        if (homeId != null && !HomeRoutes.isAdmin(me.id, homeId)) {
            return Reply.code(953);
        }
        device.name = ex.param("alias");
        device.homeId = homeId;
        return Reply.ok(null);
    }

    /** 951: deleted already; 952: not its admin; 953: locks are still paired through it. */
    private static synchronized Object deleteGateway(Exchange ex) {
        Account me = ex.account();
        Device gateway = find(ex.param("id"));
        if (gateway == null || gateway.deviceType != TYPE_GATEWAY) {
            return Reply.code(951);
        }
        if (!isAdmin(me, gateway)) {
            return Reply.code(952);
        }
        if (!subDevices(gateway).isEmpty()) {
            return Reply.code(953);
        }
        DEVICES.remove(gateway);
        return Reply.ok(null);
    }

    /**
     * Commands the lock through the Tuya cloud: it unlocks and reports it, a Zigbee lock as data
     * point 22 = true. 951: no such lock of that kind; 952: not my lock; 953: the lock is offline.
     */
    private static Object unlock(Exchange ex, String lockType) {
        Account me = ex.account();
        Device lock = find(ex.param("lockId"));
        if (lock == null || !lockType.equals(lock.lockInitType)) {
            return Reply.code(951);
        }
        if (!canUse(me, lock)) {
            return Reply.code(952);
        }
        String dp = "Z".equals(lockType) ? LockRoutes.DP_REMOTE_UNLOCK : LockRoutes.DP_APP_UNLOCK;
        if (!TuyaHomeSdk.reportDps(lock.tuyaDeviceId, "{\"" + dp + "\":true}")) {
            return Reply.code(953);
        }
        return Reply.ok(null);
    }

    /** A data point the app's Tuya listener got from a lock. 951: not a device of ours. */
    private static Object report(Exchange ex) {
        Account me = ex.account();
        Device device = byTuyaId(ex.param("tuyaDeviceId"));
        if (device == null) {
            return Reply.code(951);
        }
        LockRoutes.onReport(device, me, ex.param("commandCode"), ex.param("commandValue"));
        return Reply.ok(null);
    }
}
