// Part of the app server stand-in: what the server keeps of each lock (info, settings, passwords,
// fingerprints, cards, operation log, state) and what the locks report through the app's Tuya
// listener, alarms as alert messages to the members of the lock's home
// (door/lock/key/get, door/lock/delete, door/lock/settings*, lock/fingerprint/*, lock/card/*,
// lock/password/list, lock/password/remote/delete, log/list).
package appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockRoutes {

    /** Data points a Tuya lock reports: 22 = true after a remote unlock; the others are this stand-in's. */
    public static final String DP_REMOTE_UNLOCK = "22";
    public static final String DP_APP_UNLOCK = "app_unlock";
    public static final String DP_FINGERPRINT_ADD = "fingerprint_add";
    public static final String DP_CARD_ADD = "card_add";
    public static final String DP_PASSWORD_ADD = "password_add";
    public static final String DP_FINGERPRINT_UNLOCK = "fingerprint_unlock";
    public static final String DP_CARD_UNLOCK = "card_unlock";
    public static final String DP_PASSWORD_UNLOCK = "password_unlock";
    /** The lock's state, kept in doorLockStatus: children lock true/false, bolt 0 on, 1 off, 3 caught, 4 destroyed. */
    public static final String DP_CHILDREN_LOCKED = "children_locked";
    public static final String DP_BOLT_STATUS = "bolt_status";
    /** An alarm; its value is the alert type (70-80 of the app's EventPushBean, e.g. 73 forced, 78 battery low). */
    public static final String DP_ALARM = "alarm";

    /** Log types, as LockOperateLog names them. */
    public static final int LOG_ADD_PASSWORD = 4;
    public static final int LOG_ADD_FINGERPRINT = 5;
    public static final int LOG_DELETE_FINGERPRINT = 6;
    public static final int LOG_DELETE_PASSWORD = 7;
    public static final int LOG_ADD_CARD = 9;
    public static final int LOG_DELETE_CARD = 10;
    public static final int LOG_PASSWORD_UNLOCK = 12;
    public static final int LOG_FINGERPRINT_UNLOCK = 14;
    public static final int LOG_CARD_UNLOCK = 15;
    public static final int LOG_REMOTE_UNLOCK = 27;

    /** What the server keeps of one lock besides its Device record. */
    static class LockData {
        final JSONObject status = new JSONObject(true);
        final JSONObject settings = new JSONObject(true);
        final List<JSONObject> passwords = new ArrayList<>();
        final List<JSONObject> fingerprints = new ArrayList<>();
        final List<JSONObject> cards = new ArrayList<>();
        final List<JSONObject> logs = new ArrayList<>();

        LockData() {
            status.put("status", 0);
            status.put("childrenLocked", false);
            settings.put("activeNear", false);
            settings.put("activeDistance", 2);
            settings.put("doorbellSound", 1);
            settings.put("tipsVolume", 2);
            settings.put("language", "CN");
            settings.put("twoFactorAuth", false);
        }
    }

    private static final Map<String, LockData> LOCKS = new HashMap<>();
    private static int sNextId = 1;

    static void register() {
        AppServer.on("door/lock/key/get", LockRoutes::info);
        AppServer.on("door/lock/delete", LockRoutes::delete);
        AppServer.on("door/lock/settings", LockRoutes::settings);
        setting("door/lock/settings/doorbell/sound/update", 23, "doorbellSound");
        setting("door/lock/settings/tips/volume/update", 24, "tipsVolume");
        setting("door/lock/settings/active/update", 22, "activeNear", "activeDistance");
        setting("door/lock/settings/language/update", 25, "language");
        setting("door/lock/settings/two_factor/auth/update", 26, "twoFactorAuth");
        AppServer.on("lock/fingerprint/list", ex -> list(ex, "fingerprint"));
        AppServer.on("lock/card/list", ex -> list(ex, "card"));
        AppServer.on("lock/password/list", ex -> list(ex, "password"));
        AppServer.on("lock/fingerprint/delete", ex -> delete(ex, "fingerprint", ex.param("id")));
        AppServer.on("lock/card/delete", ex -> delete(ex, "card", ex.param("id")));
        AppServer.on("lock/password/remote/delete", ex -> delete(ex, "password", ex.param("passwordId")));
        AppServer.on("lock/fingerprint/alias/update", ex -> change(ex, "fingerprint", "alias", ex.param("alias")));
        AppServer.on("lock/card/alias/update", ex -> change(ex, "card", "alias", ex.param("alias")));
        AppServer.on("lock/fingerprint/forced/switch",
                ex -> change(ex, "fingerprint", "forced", Boolean.parseBoolean(ex.param("forced"))));
        AppServer.on("log/list", LockRoutes::logList);
    }

    static synchronized LockData data(DeviceRoutes.Device lock) {
        LockData data = LOCKS.get(lock.id);
        if (data == null) {
            data = new LockData();
            LOCKS.put(lock.id, data);
        }
        return data;
    }

    /** The lock of the request (lockId) if the account may use it, else null. */
    static DeviceRoutes.Device lockOf(Account me, String lockId) {
        DeviceRoutes.Device lock = DeviceRoutes.find(lockId);
        return lock != null && lock.deviceType == DeviceRoutes.TYPE_LOCK && DeviceRoutes.canUse(me, lock)
                ? lock : null;
    }

    /** Writes a row of the lock's operation log; its text is what a keyword search matches (e.g. "Card added: 7"). */
    public static synchronized void log(DeviceRoutes.Device lock, Account who, int type, String text) {
        JSONObject row = new JSONObject(true);
        row.put("id", String.valueOf(sNextId++));
        row.put("lockName", lock.name);
        row.put("producerNickname", who == null ? null : who.nickname);
        row.put("producerAvatar", who == null ? null : who.avatar);
        row.put("sourceName", lock.name);
        row.put("text", text);
        row.put("createDate", System.currentTimeMillis());
        row.put("type", type);
        data(lock).logs.add(0, row);
    }

    /** A password of the lock (type 1 period, 2 permanent, 3 one-time), not used yet (see used). */
    public static synchronized JSONObject addPassword(DeviceRoutes.Device lock, int type, String password,
                                                      String alias, boolean forced, Long begin, Long end,
                                                      boolean isLocal) {
        JSONObject row = item(lock, "alias", alias);
        row.put("password", password);
        row.put("type", type);
        row.put("forced", forced);
        row.put("beginDate", begin);
        row.put("endDate", end);
        row.put("isLocal", isLocal);
        row.put("status", 1);
        data(lock).passwords.add(row);
        return row;
    }

    /** The lock opened with this password of its own: a one-time one (type 3) expires (2), any other is in use (3). */
    static synchronized void used(DeviceRoutes.Device lock, String password) {
        for (JSONObject row : data(lock).passwords) {
            if (row.getString("password").equals(password)) {
                row.put("status", row.getIntValue("type") == 3 ? 2 : 3);
            }
        }
    }

    private static JSONObject item(DeviceRoutes.Device lock, String key, String value) {
        JSONObject row = new JSONObject(true);
        row.put("id", String.valueOf(sNextId++));
        row.put("lockId", lock.id);
        row.put(key, value);
        row.put("createDate", System.currentTimeMillis());
        return row;
    }

    /**
     * A data point the lock reported (through the app): enrolments add rows and are logged, the
     * lock's state is kept, and an alarm becomes an alert message for the members of its home.
     */
    static synchronized void onReport(DeviceRoutes.Device lock, Account who, String code, String value) {
        LockData data = data(lock);
        if (DP_REMOTE_UNLOCK.equals(code) || DP_APP_UNLOCK.equals(code)) {
            if ("true".equals(value)) {
                log(lock, who, LOG_REMOTE_UNLOCK, "Remote unlock");
            }
        } else if (DP_FINGERPRINT_ADD.equals(code) || DP_CARD_ADD.equals(code)) {
            boolean fingerprint = DP_FINGERPRINT_ADD.equals(code);
            JSONObject row = item(lock, fingerprint ? "fingerprintNo" : "cardNo", value);
            row.put("alias", (fingerprint ? "Fingerprint " : "Card ") + value);
            row.put("deleted", false);
            row.put(fingerprint ? "forced" : "type", fingerprint ? (Object) false : (Object) 1);
            (fingerprint ? data.fingerprints : data.cards).add(row);
            log(lock, who, fingerprint ? LOG_ADD_FINGERPRINT : LOG_ADD_CARD,
                    (fingerprint ? "Fingerprint added: " : "Card added: ") + value);
        } else if (DP_PASSWORD_ADD.equals(code)) {
            addPassword(lock, 2, value, "Password " + value, false, null, null, true);
            log(lock, who, LOG_ADD_PASSWORD, "Password added");
        } else if (DP_FINGERPRINT_UNLOCK.equals(code)) {
            log(lock, who, LOG_FINGERPRINT_UNLOCK, "Fingerprint unlock: " + value);
        } else if (DP_CARD_UNLOCK.equals(code)) {
            log(lock, who, LOG_CARD_UNLOCK, "Card unlock: " + value);
        } else if (DP_PASSWORD_UNLOCK.equals(code)) {
            log(lock, who, LOG_PASSWORD_UNLOCK, "Password unlock");
            used(lock, value);
        } else if (DP_CHILDREN_LOCKED.equals(code)) {
            data.status.put("childrenLocked", Boolean.parseBoolean(value));
        } else if (DP_BOLT_STATUS.equals(code)) {
            data.status.put("status", Integer.valueOf(value));
        } else if (DP_ALARM.equals(code)) {
            HomeRoutes.Home home = lock.homeId == null ? null : HomeRoutes.find(lock.homeId);
            for (String memberId : home == null ? Collections.singleton(lock.ownerId) : home.memberIds) {
                MessageRoutes.send(memberId, Integer.parseInt(value), null, lock.id, lock.name,
                        "Alarm " + value + " from the lock " + lock.name, null);
            }
        }
    }

    /** 951: the lock is deleted (or not mine to see). */
    private static synchronized Object info(Exchange ex) {
        Account me = ex.account();
        DeviceRoutes.Device lock = lockOf(me, ex.param("lockId"));
        if (lock == null) {
            return Reply.code(951);
        }
        JSONObject attach = new JSONObject(true);
        attach.put("electricQuantity", lock.electricQuantity);
        JSONObject doorLock = new JSONObject(true);
        doorLock.put("name", lock.serialNumber);
        doorLock.put("mac", lock.mac);
        doorLock.put("doorLockAttach", attach);
        doorLock.put("doorLockStatus", data(lock).status);
        JSONObject result = new JSONObject(true);
        result.put("isAdmin", DeviceRoutes.isAdmin(me, lock));
        result.put("doorLock", doorLock);
        return Reply.ok(result);
    }

    /** 951: deleted already; 952: admins only. */
    private static synchronized Object delete(Exchange ex) {
        Account me = ex.account();
        DeviceRoutes.Device lock = lockOf(me, ex.param("lockId"));
        if (lock == null) {
            return Reply.code(951);
        }
        if (!DeviceRoutes.isAdmin(me, lock)) {
            return Reply.code(952);
        }
        DeviceRoutes.remove(lock);
        LOCKS.remove(lock.id);
        return Reply.ok(null);
    }

    private static synchronized Object settings(Exchange ex) {
        Account me = ex.account();
        DeviceRoutes.Device lock = lockOf(me, ex.param("lockId"));
        return lock == null ? Reply.code(951) : Reply.ok(data(lock).settings);
    }

    /** Changes settings of the lock (booleans and numbers kept as such). 951: admins only. */
    private static void setting(String path, final int logType, final String... keys) {
        AppServer.on(path, ex -> {
            synchronized (LockRoutes.class) {
                Account me = ex.account();
                DeviceRoutes.Device lock = lockOf(me, ex.param("lockId"));
                if (lock == null || !DeviceRoutes.isAdmin(me, lock)) {
                    return Reply.code(951);
                }
                JSONObject settings = data(lock).settings;
                StringBuilder text = new StringBuilder("Settings:");
                for (String key : keys) {
                    String value = ex.param(key);
                    Object old = settings.get(key);
                    settings.put(key, old instanceof Boolean ? (Object) Boolean.parseBoolean(value)
                            : old instanceof Integer ? (Object) Integer.valueOf(value) : value);
                    text.append(' ').append(key).append('=').append(value);
                }
                log(lock, me, logType, text.toString());
                return Reply.ok(null);
            }
        });
    }

    private static List<JSONObject> rows(LockData data, String kind) {
        return "fingerprint".equals(kind) ? data.fingerprints : "card".equals(kind) ? data.cards : data.passwords;
    }

    private static synchronized Object list(Exchange ex, String kind) {
        Account me = ex.account();
        DeviceRoutes.Device lock = lockOf(me, ex.param("lockId"));
        return lock == null ? Reply.code(951) : Reply.ok(new JSONArray(new ArrayList<Object>(rows(data(lock), kind))));
    }

    /** The row with this id of a lock the account may use, and that lock. */
    static Object[] find(Account me, String kind, String id) {
        for (Map.Entry<String, LockData> entry : LOCKS.entrySet()) {
            for (JSONObject row : rows(entry.getValue(), kind)) {
                if (row.getString("id").equals(id)) {
                    DeviceRoutes.Device lock = lockOf(me, entry.getKey());
                    return lock == null ? null : new Object[]{lock, row};
                }
            }
        }
        return null;
    }

    /**
     * Deletes a fingerprint, card or password of the lock remotely. 951: admins only; 953: a
     * Wi-Fi lock deletes nothing remotely; 954: a password not set at the lock.
     */
    private static synchronized Object delete(Exchange ex, String kind, String id) {
        Account me = ex.account();
        Object[] found = find(me, kind, id);
        DeviceRoutes.Device lock = found == null ? null : (DeviceRoutes.Device) found[0];
        if (lock == null || !DeviceRoutes.isAdmin(me, lock)) {
            return Reply.code(951);
        }
        JSONObject row = (JSONObject) found[1];
        if (!"Z".equals(lock.lockInitType)) {
            return Reply.code(953);
        }
        if ("password".equals(kind) && !row.getBooleanValue("isLocal")) {
            return Reply.code(954);
        }
        rows(data(lock), kind).remove(row);
        log(lock, me, "fingerprint".equals(kind) ? LOG_DELETE_FINGERPRINT : "card".equals(kind)
                ? LOG_DELETE_CARD : LOG_DELETE_PASSWORD, ("fingerprint".equals(kind) ? "Fingerprint"
                : "card".equals(kind) ? "Card" : "Password") + " deleted: " + row.getString("alias"));
        return Reply.ok(null);
    }

    /** Renames a fingerprint or card, or switches a fingerprint's forced flag. 951: admins only. */
    private static synchronized Object change(Exchange ex, String kind, String key, Object value) {
        Account me = ex.account();
        Object[] found = find(me, kind, ex.param("id"));
        if (found == null || !DeviceRoutes.isAdmin(me, (DeviceRoutes.Device) found[0])) {
            return Reply.code(951);
        }
        ((JSONObject) found[1]).put(key, value);
        return Reply.ok(null);
    }

    /** The lock's log, newest first, whose text holds the keyword; pageNo from 1. */
    private static synchronized Object logList(Exchange ex) {
        Account me = ex.account();
        DeviceRoutes.Device lock = lockOf(me, ex.param("lockId"));
        if (lock == null) {
            return Reply.code(951);
        }
        String keyword = ex.param("keyword") == null ? "" : ex.param("keyword").toLowerCase();
        int pageNo = MessageRoutes.parseInt(ex.param("pageNo"), 1);
        int pageSize = MessageRoutes.parseInt(ex.param("pageSize"), 100);
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject row : data(lock).logs) {
            if (row.getString("text").toLowerCase().contains(keyword)) {
                hits.add(row);
            }
        }
        int from = Math.min(hits.size(), Math.max(0, (pageNo - 1) * pageSize));
        JSONObject result = new JSONObject(true);
        result.put("dataList", new JSONArray(new ArrayList<Object>(hits.subList(from,
                Math.min(hits.size(), from + pageSize)))));
        result.put("total", hits.size());
        return Reply.ok(result);
    }
}
