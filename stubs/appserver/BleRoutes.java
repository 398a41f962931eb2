// Part of the app server stand-in: the Bluetooth locks — binding an initialised lock, generating and
// adding keyboard passwords, deleting them, battery and unlock reports (door/lock/bind,
// lock/password/{once,permanent,timelimit}/{get,add}, lock/password/delete,
// door/lock/updateElectricQuantity, log/key/unlock, log/unlock/report).
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class BleRoutes {

    /** Log types, as LockOperateLog names them. */
    private static final int LOG_LOCK_BIND = 1;
    private static final int LOG_KEY_UNLOCK = 3;
    /** The lock's record type of a keypad unlock (the Bluetooth lock SDK stand-in's). */
    private static final int RECORD_KEYBOARD_UNLOCK = 4;
    private static final long YEAR_MILLIS = 366L * 24 * 3600 * 1000;

    /** lock MAC -> server lock id */
    private static final Map<String, String> MACS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        AppServer.on("door/lock/bind", BleRoutes::bind);
        AppServer.on("log/key/unlock", BleRoutes::keyUnlock);
        AppServer.on("door/lock/updateElectricQuantity", BleRoutes::battery);
        AppServer.on("log/unlock/report", BleRoutes::report);
        AppServer.on("lock/password/once/get", ex -> getPwd(ex, 3));
        AppServer.on("lock/password/permanent/get", ex -> getPwd(ex, 2));
        AppServer.on("lock/password/timelimit/get", ex -> getPwd(ex, 1));
        AppServer.on("lock/password/once/add", ex -> addPwd(ex, 3));
        AppServer.on("lock/password/permanent/add", ex -> addPwd(ex, 2));
        AppServer.on("lock/password/timelimit/add", ex -> addPwd(ex, 1));
        AppServer.on("lock/password/delete", BleRoutes::deletePwd);
    }

    /** The lock by its MAC, while it is on the server. */
    public static synchronized DeviceRoutes.Device byMac(String mac) {
        String id = MACS.get(mac);
        return id == null ? null : DeviceRoutes.find(id);
    }

    /**
     * Registers a lock the app initialised, from the lock data it handed (lockMac, lockName,
     * electricQuantity); data is the new lock id. 951: that lock is on the server already.
     */
    private static synchronized Object bind(Exchange ex) {
        Account me = ex.account();
        JSONObject lockData = JSON.parseObject(ex.param("lockData"));
        String mac = lockData.getString("lockMac");
        if (byMac(mac) != null) {
            return Reply.code(951);
        }
        DeviceRoutes.Device lock = DeviceRoutes.addLock(me, "B", lockData.getString("lockName"));
        lock.mac = mac;
        lock.serialNumber = lock.name;
        lock.electricQuantity = lockData.getIntValue("electricQuantity");
        MACS.put(mac, lock.id);
        LockRoutes.log(lock, me, LOG_LOCK_BIND, "Lock bound: " + lock.name);
        return Reply.ok(lock.id);
    }

    /** The app opened the lock over Bluetooth. 951: no such lock. */
    private static synchronized Object keyUnlock(Exchange ex) {
        Account me = ex.account();
        DeviceRoutes.Device lock = LockRoutes.lockOf(me, ex.param("lockId"));
        if (lock == null) {
            return Reply.code(951);
        }
        LockRoutes.log(lock, me, LOG_KEY_UNLOCK, "Bluetooth unlock");
        return Reply.ok(null);
    }

    /** 951: no such lock. */
    private static synchronized Object battery(Exchange ex) {
        Account me = ex.account();
        DeviceRoutes.Device lock = LockRoutes.lockOf(me, ex.param("lockId"));
        if (lock == null) {
            return Reply.code(951);
        }
        lock.electricQuantity = Integer.parseInt(ex.param("electricQuantity"));
        return Reply.ok(null);
    }

    /**
     * The records read out of a lock (a JSON array body); its keypad unlocks go to the lock's log
     * and mark the password used.
     */
    private static synchronized Object report(Exchange ex) {
        Account me = ex.account();
        JSONArray records = JSON.parseArray(ex.body);
        for (int i = 0; i < records.size(); i++) {
            JSONObject record = records.getJSONObject(i);
            DeviceRoutes.Device lock = byMac(record.getString("lockMac"));
            if (lock != null && DeviceRoutes.canUse(me, lock)
                    && record.getIntValue("recordType") == RECORD_KEYBOARD_UNLOCK) {
                LockRoutes.log(lock, null, LockRoutes.LOG_PASSWORD_UNLOCK,
                        "Password unlock: " + record.getString("password"));
                LockRoutes.used(lock, record.getString("password"));
            }
        }
        return Reply.ok(null);
    }

    /** Period bounds as the app sends them ("yyyy-MM-dd HH"), or null. */
    private static Long time(String text) throws ParseException {
        return text == null ? null : new SimpleDateFormat("yyyy-MM-dd HH").parse(text).getTime();
    }

    /**
     * A new password for the lock (type 1 period, 2 permanent, 3 one-time). One-time and
     * permanent: 951 no such lock, 952 admins only. Period: 955 no such lock, 956 admins only,
     * 951 start not before end, 953 over a year, 957 a password for that period exists.
     */
    private static synchronized Object getPwd(Exchange ex, int type) throws ParseException {
        Account me = ex.account();
        boolean period = type == 1;
        DeviceRoutes.Device lock = LockRoutes.lockOf(me, ex.param("lockId"));
        if (lock == null) {
            return Reply.code(period ? 955 : 951);
        }
        if (!DeviceRoutes.isAdmin(me, lock)) {
            return Reply.code(period ? 956 : 952);
        }
        if (period) {
            Long begin = time(ex.param("beginTimeString"));
            Long end = time(ex.param("endTimeString"));
            if (begin >= end) {
                return Reply.code(951);
            }
            if (end - begin > YEAR_MILLIS) {
                return Reply.code(953);
            }
            for (JSONObject row : LockRoutes.data(lock).passwords) {
                if (row.getIntValue("type") == 1 && begin.equals(row.getLong("beginDate"))
                        && end.equals(row.getLong("endDate"))) {
                    return Reply.code(957);
                }
            }
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < (type == 3 ? 9 : period ? 8 : 7); i++) {
            password.append(RANDOM.nextInt(10));
        }
        return Reply.ok(password.toString());
    }

    /** Keeps a generated password. 954: no such lock; 955: admins only; 957: the lock has it already. */
    private static synchronized Object addPwd(Exchange ex, int type) throws ParseException {
        Account me = ex.account();
        DeviceRoutes.Device lock = LockRoutes.lockOf(me, ex.param("lockId"));
        if (lock == null) {
            return Reply.code(954);
        }
        if (!DeviceRoutes.isAdmin(me, lock)) {
            return Reply.code(955);
        }
        String password = ex.param("password");
        for (JSONObject row : LockRoutes.data(lock).passwords) {
            if (row.getString("password").equals(password)) {
                return Reply.code(957);
            }
        }
        LockRoutes.addPassword(lock, type, password, ex.param("alias"), "1".equals(ex.param("forced")),
                time(ex.param("beginTimeString")), time(ex.param("endTimeString")), false);
        LockRoutes.log(lock, me, LockRoutes.LOG_ADD_PASSWORD, "Password added: " + ex.param("alias"));
        return Reply.ok(null);
    }

    /** Drops a password the lock deleted. 951: deleted already; 952: admins only. */
    private static synchronized Object deletePwd(Exchange ex) {
        Account me = ex.account();
        Object[] found = LockRoutes.find(me, "password", ex.param("passwordId"));
        if (found == null) {
            return Reply.code(951);
        }
        DeviceRoutes.Device lock = (DeviceRoutes.Device) found[0];
        if (!DeviceRoutes.isAdmin(me, lock)) {
            return Reply.code(952);
        }
        JSONObject row = (JSONObject) found[1];
        LockRoutes.data(lock).passwords.remove(row);
        LockRoutes.log(lock, me, LockRoutes.LOG_DELETE_PASSWORD, "Password deleted: " + row.getString("alias"));
        return Reply.ok(null);
    }
}
