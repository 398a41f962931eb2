// Stand-in for the Tuya Home SDK (not served by any registry): a small in-memory Tuya cloud with its
// signed-in user, one home per account, activator tokens, activators that pair a device made from
// their inputs, and the paired devices (online state, data-point reports). Results arrive on the
// main looper, as the SDK's do. reportDps/setOnline are the devices' side, for the server stand-in and tests;
// removeHomes is the user removing their homes elsewhere.
package com.tuya.smart.home.sdk;

import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.builder.TuyaGwActivatorBuilder;
import com.tuya.smart.home.sdk.builder.TuyaGwSubDevActivatorBuilder;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TuyaHomeSdk {
    /** Milliseconds between the steps of an activation. */
    private static final long STEP_MS = 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static String sUser;
    private static long sNextHomeId = 1;
    /** account → its home ids */
    private static final Map<String, List<Long>> HOMES = new HashMap<>();
    /** activator token → home id; a token pairs one device */
    private static final Map<String, Long> TOKENS = new HashMap<>();
    private static final Map<String, DeviceBean> DEVICES = new LinkedHashMap<>();
    /** Every listener registered and not yet unregistered, in order. */
    private static final Map<Long, List<ITuyaHomeStatusListener>> HOME_LISTENERS = new HashMap<>();
    private static final Map<String, List<IDevListener>> DEV_LISTENERS = new HashMap<>();

    private static final UserManager USER = new UserManager();
    private static final HomeManager HOME_MANAGER = new HomeManager();
    private static final Activator ACTIVATOR = new Activator();
    private static final Data DATA = new Data();

    public static UserManager getUserInstance() {
        return USER;
    }

    public static HomeManager getHomeManagerInstance() {
        return HOME_MANAGER;
    }

    public static Activator getActivatorInstance() {
        return ACTIVATOR;
    }

    public static Data getDataInstance() {
        return DATA;
    }

    public static Home newHomeInstance(long homeId) {
        return new Home(homeId);
    }

    public static ITuyaDevice newDeviceInstance(String devId) {
        return new Device(devId);
    }

    /** The app is closing: listeners are dropped. */
    public static synchronized void onDestroy() {
        HOME_LISTENERS.clear();
        DEV_LISTENERS.clear();
    }

    // ---- the devices' side ----

    /** The device reports data points (a JSON object of dp id to value); false if no such device is online. */
    public static boolean reportDps(final String devId, final String dpJson) {
        synchronized (TuyaHomeSdk.class) {
            DeviceBean bean = DEVICES.get(devId);
            if (bean == null || !bean.getIsOnline()) {
                return false;
            }
        }
        for (final IDevListener listener : listeners(DEV_LISTENERS, devId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDpUpdate(devId, dpJson);
                }
            });
        }
        return true;
    }

    /** The device goes on or off line. */
    public static void setOnline(final String devId, final boolean online) {
        synchronized (TuyaHomeSdk.class) {
            DeviceBean bean = DEVICES.get(devId);
            if (bean == null) {
                return;
            }
            bean.setIsOnline(online);
        }
        for (final IDevListener listener : listeners(DEV_LISTENERS, devId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStatusChanged(devId, online);
                }
            });
        }
    }

    // ---- the cloud ----

    /** The signed-in user's homes are removed (e.g. from another phone): the home list is empty. */
    public static synchronized void removeHomes() {
        HOMES.get(sUser).clear();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A copy of the listeners registered under the key. */
    private static synchronized <K, L> List<L> listeners(Map<K, List<L>> all, K key) {
        List<L> list = all.get(key);
        return list == null ? new ArrayList<L>() : new ArrayList<>(list);
    }

    private static synchronized <K, L> void register(Map<K, List<L>> all, K key, L listener) {
        if (!all.containsKey(key)) {
            all.put(key, new ArrayList<L>());
        }
        all.get(key).add(listener);
    }

    private static synchronized <K, L> void unregister(Map<K, List<L>> all, K key, L listener) {
        if (all.containsKey(key)) {
            all.get(key).remove(listener);
        }
    }

    private static synchronized boolean ownsHome(long homeId) {
        return sUser != null && HOMES.get(sUser).contains(homeId);
    }

    private static synchronized List<DeviceBean> devicesOf(long homeId) {
        List<DeviceBean> list = new ArrayList<>();
        for (DeviceBean bean : DEVICES.values()) {
            if (bean.getHomeId() == homeId) {
                list.add(bean);
            }
        }
        return list;
    }

    private static String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }

    /** Adds a paired device to its home and tells the home's listeners. */
    private static void addDevice(final DeviceBean bean) {
        synchronized (TuyaHomeSdk.class) {
            DEVICES.put(bean.getDevId(), bean);
        }
        for (ITuyaHomeStatusListener listener : listeners(HOME_LISTENERS, bean.getHomeId())) {
            listener.onDeviceAdded(bean.getDevId());
        }
    }

    /** Signs in, out and drops the session (see TuyaSdk.expireSession). */
    public static class UserManager {
        public void loginWithPhonePassword(String countryCode, String phone, String passwd, ILoginCallback callback) {
            login(countryCode + "-" + phone, passwd, callback);
        }

        /**
         * The country code is dropped here, so one email is a single account under every code. The
         * Tuya SDK sends the code with the sign-in.
         */
        public void loginWithEmail(String countryCode, String email, String passwd, ILoginCallback callback) {
            login(email, passwd, callback);
        }

        /** Any account signs in; its first sign-in creates its home. */
        private void login(final String account, String passwd, final ILoginCallback callback) {
            // Only a null or empty password, or a phone account that is just the code and a dash,
            // fails here. The Tuya cloud also checks the password against the account.
            final boolean ok = account != null && !account.endsWith("-") && passwd != null && !passwd.isEmpty();
            if (ok) {
                synchronized (TuyaHomeSdk.class) {
                    sUser = account;
                    if (!HOMES.containsKey(account)) {
                        List<Long> homes = new ArrayList<>();
                        homes.add(sNextHomeId++);
                        HOMES.put(account, homes);
                    }
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        callback.onSuccess(new User(account));
                    } else {
                        callback.onError("USER_PASSWD_WRONG", "account or password is empty");
                    }
                }
            });
        }

        public void logout(final ILogoutCallback callback) {
            final boolean wasIn = dropSession();
            post(new Runnable() {
                @Override
                public void run() {
                    if (wasIn) {
                        callback.onSuccess();
                    } else {
                        callback.onError("USER_SESSION_INVALID", "not signed in");
                    }
                }
            });
        }

        /** Ends the session; true if a user was signed in. */
        public boolean dropSession() {
            synchronized (TuyaHomeSdk.class) {
                boolean wasIn = sUser != null;
                sUser = null;
                HOME_LISTENERS.clear();
                DEV_LISTENERS.clear();
                return wasIn;
            }
        }

        public boolean isLogin() {
            synchronized (TuyaHomeSdk.class) {
                return sUser != null;
            }
        }
    }

    public static class HomeManager {
        public void queryHomeList(final ITuyaGetHomeListCallback callback) {
            final List<HomeBean> homes = new ArrayList<>();
            final boolean signedIn;
            synchronized (TuyaHomeSdk.class) {
                signedIn = sUser != null;
                if (signedIn) {
                    for (long id : HOMES.get(sUser)) {
                        homes.add(new HomeBean(id, devicesOf(id)));
                    }
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (signedIn) {
                        callback.onSuccess(homes);
                    } else {
                        callback.onError("USER_SESSION_INVALID", "not signed in");
                    }
                }
            });
        }
    }

    public static class Home {
        private final long mHomeId;

        Home(long homeId) {
            mHomeId = homeId;
        }

        /** Each listener registered is told, until it is unregistered. */
        public void registerHomeStatusListener(ITuyaHomeStatusListener listener) {
            register(HOME_LISTENERS, mHomeId, listener);
        }

        public void unRegisterHomeStatusListener(ITuyaHomeStatusListener listener) {
            unregister(HOME_LISTENERS, mHomeId, listener);
        }

        public void getHomeDetail(final ITuyaHomeResultCallback callback) {
            final boolean owns = ownsHome(mHomeId);
            final List<DeviceBean> devices = devicesOf(mHomeId);
            post(new Runnable() {
                @Override
                public void run() {
                    if (owns) {
                        callback.onSuccess(new HomeBean(mHomeId, devices));
                    } else {
                        callback.onError("HOME_NOT_FOUND", "no such home: " + mHomeId);
                    }
                }
            });
        }
    }

    public static class Data {
        /** The device, if it is in a home of the signed-in user; else null. */
        public DeviceBean getDeviceBean(String devId) {
            synchronized (TuyaHomeSdk.class) {
                DeviceBean bean = DEVICES.get(devId);
                return bean != null && ownsHome(bean.getHomeId()) ? bean : null;
            }
        }
    }

    public static class Device implements ITuyaDevice {
        private final String mDevId;
        private IDevListener mListener;

        Device(String devId) {
            mDevId = devId;
        }

        /** Adds this instance's listener to the device's; a later one on this instance replaces it. */
        @Override
        public void registerDevListener(IDevListener listener) {
            unRegisterDevListener();
            mListener = listener;
            register(DEV_LISTENERS, mDevId, listener);
        }

        @Override
        public void unRegisterDevListener() {
            unregister(DEV_LISTENERS, mDevId, mListener);
            mListener = null;
        }

        @Override
        public void removeDevice(final IResultCallback callback) {
            final DeviceBean bean;
            final List<ITuyaHomeStatusListener> homeListeners;
            final List<IDevListener> devListeners;
            synchronized (TuyaHomeSdk.class) {
                bean = DATA.getDeviceBean(mDevId);
                if (bean != null) {
                    DEVICES.remove(mDevId);
                }
                homeListeners = bean == null ? new ArrayList<ITuyaHomeStatusListener>()
                        : listeners(HOME_LISTENERS, bean.getHomeId());
                devListeners = listeners(DEV_LISTENERS, mDevId);
                DEV_LISTENERS.remove(mDevId);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (bean == null) {
                        callback.onError("DEVICE_NOT_FOUND", "no such device: " + mDevId);
                        return;
                    }
                    for (IDevListener devListener : devListeners) {
                        devListener.onRemoved(mDevId);
                    }
                    for (ITuyaHomeStatusListener homeListener : homeListeners) {
                        homeListener.onDeviceRemoved(mDevId);
                    }
                    callback.onSuccess();
                }
            });
        }
    }

    /** Hands out tokens and the activators that use them. */
    public static class Activator {
        public void getActivatorToken(final long homeId, final ITuyaActivatorGetToken callback) {
            // A token here stays valid until one activator uses it. Tokens from the Tuya cloud
            // also expire after a while.
            final String token = ownsHome(homeId) ? randomHex(4) : null;
            if (token != null) {
                synchronized (TuyaHomeSdk.class) {
                    TOKENS.put(token, homeId);
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (token != null) {
                        callback.onSuccess(token);
                    } else {
                        callback.onFailure("HOME_NOT_FOUND", "no such home: " + homeId);
                    }
                }
            });
        }

        /** A gateway in pairing mode joins the token's home. */
        public ITuyaActivator newGwActivator(TuyaGwActivatorBuilder builder) {
            final String token = builder.token;
            return new Pairing(builder.listener, 0) {
                @Override
                DeviceBean pair() {
                    Long homeId = useToken(token);
                    return homeId == null ? null : new DeviceBean("gw" + token, "Gateway",
                            randomHex(8), "tuya_gateway", "uuid" + token, homeId);
                }
            };
        }

        /**
         * A Wi-Fi device in EZ mode gets the network name and password, joins it and then the
         * token's home. The steps are reported as "device_find" and "device_bind_success".
         */
        public ITuyaActivator newEzActivator(final String ssid, String password, final String token,
                                             ITuyaSmartActivatorListener listener) {
            // The Wi-Fi password is never used, so any password pairs once the SSID is non-blank
            // and the token is unused. In a real EZ activation, a device that cannot join the
            // network is never bound.
            return new Pairing(listener, 2) {
                @Override
                DeviceBean pair() {
                    if (ssid == null || ssid.trim().isEmpty()) {
                        return null;
                    }
                    Long homeId = useToken(token);
                    return homeId == null ? null : new DeviceBean("wf" + token, "Wi-Fi Lock",
                            randomHex(8), "tuya_wifi_lock", "uuid" + token, homeId);
                }
            };
        }

        public GwActivator newTuyaGwActivator() {
            return new GwActivator();
        }

        private static Long useToken(String token) {
            synchronized (TuyaHomeSdk.class) {
                return TOKENS.remove(token);
            }
        }
    }

    /** Pairs sub-devices through a gateway of the signed-in user. */
    public static class GwActivator {
        private static int sNextSubDevice = 1;

        /** A Zigbee device in pairing mode joins an online gateway and its home. */
        public ITuyaActivator newSubDevActivator(final TuyaGwSubDevActivatorBuilder builder) {
            return new Pairing(builder.listener, 0) {
                @Override
                DeviceBean pair() {
                    synchronized (TuyaHomeSdk.class) {
                        DeviceBean gateway = DATA.getDeviceBean(builder.devId);
                        if (gateway == null || !gateway.getIsOnline()) {
                            return null;
                        }
                        String devId = builder.devId + "-" + sNextSubDevice++;
                        // The name and category are fixed here for every sub-device. In the SDK
                        // they come from the product that actually joined.
                        return new DeviceBean(devId, "Zigbee Lock", null, "tuya_zigbee_lock", devId,
                                gateway.getHomeId());
                    }
                }
            };
        }
    }

    /** One activation: after its steps, the device is paired (or the activation fails). */
    abstract static class Pairing implements ITuyaActivator {
        private static final String[] STEPS = {"device_find", "device_bind_success"};
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final ITuyaSmartActivatorListener mListener;
        private final int mSteps;

        Pairing(ITuyaSmartActivatorListener listener, int steps) {
            mListener = listener;
            mSteps = steps;
        }

        /** The paired device, or null if the activation fails. */
        abstract DeviceBean pair();

        @Override
        public void start() {
            stop();
            final DeviceBean bean = pair();
            // a device that fails is still found, but never bound
            int steps = bean == null ? Math.min(1, mSteps) : mSteps;
            for (int i = 0; i < steps; i++) {
                final String step = STEPS[i];
                // Steps arrive on a fixed timer, one STEP_MS apart, whether or not a device
                // exists. The SDK reports steps as the device answers.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onStep(step, null);
                    }
                }, STEP_MS * (i + 1));
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bean == null) {
                        mListener.onError("ACTIVATE_FAIL", "no device was activated");
                    } else {
                        addDevice(bean);
                        mListener.onActiveSuccess(bean);
                    }
                }
            }, STEP_MS * (steps + 1));
        }

        @Override
        public void stop() {
            mHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onDestroy() {
            stop();
        }
    }
}
