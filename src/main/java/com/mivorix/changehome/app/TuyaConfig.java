/*
 * Signs in to the Tuya cloud, then watches the user's first home and each device in it. It turns
 * their events into app broadcasts and reports every changed data point to the app's server. A
 * successful login marks the account signed in, tells the caller, then queries the home list; the
 * first home gets a home-status listener and its devices get device listeners, and adding a device
 * re-runs device registration for that home. The static home id, home listener and device map are
 * the shared state that lets a later registration replace earlier listeners.
 * initTuyaSessionListener separately sends the user back to the login screen when the SDK reports
 * that the session has expired.
 */
package com.mivorix.changehome.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.INeedLoginListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.mivorix.changehome.activity.LoginActivity;
import com.mivorix.changehome.base.BaseApplication;
import com.mivorix.changehome.constant.Constant;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.sign.AccountManager;
import com.mivorix.changehome.sign.ISignListener;
import com.mivorix.changehome.sign.SignHandler;
import com.mivorix.changehome.util.activity.ActivityCollector;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members, so its state is shared by every caller in the process.
 */
public class TuyaConfig {
    /** The listeners registered last, each unregistered before it is registered again. */
    private static long sListenedHomeId;
    /**
     * Null until the first home registration; kept so the exact object can be unregistered on the
     * next one.
     */
    private static ITuyaHomeStatusListener sHomeStatusListener;
    /**
     * Device instances with a registered listener, keyed by device id; entries are only added or
     * replaced here.
     */
    private static final Map<String, ITuyaDevice> LISTENED_DEVICES = new HashMap<>();

    public static void tuyaLogin(int tuyaAccountType, String account, String password,
                                 final ISignListener signListener) {
        // Only the phone and email account types start a login; any other type returns without
        // calling signListener at all.
        if (Constant.ACCOUNT_TYPE_PHONE == tuyaAccountType) {
            // The fixed "86" is passed as the first argument; success or failure arrives later
            // through the callback, not as a return value.
            TuyaHomeSdk.getUserInstance().loginWithPhonePassword("86", account, password, new ILoginCallback() {
                @Override
                public void onSuccess(User user) {
                    signInSuccess(signListener);
                }

                @Override
                public void onError(String code, String error) {
                    // Only the phone branch logs the failure code and message before reporting
                    // failure.
                    PeachLogger.e("tuya login fail", "code: " + code + ", error: " + error);
                    signListener.onSingInFail();
                }
            });
        } else if (Constant.ACCOUNT_TYPE_EMAIL == tuyaAccountType) {
            TuyaHomeSdk.getUserInstance().loginWithEmail("86", account, password, new ILoginCallback() {
                @Override
                public void onSuccess(User user) {
                    signInSuccess(signListener);
                }

                @Override
                public void onError(String code, String error) {
                    signListener.onSingInFail();
                }
            });
        }
    }

    /**
     * The sign state is set before the caller is told, and listener registration starts last; its
     * home query completes asynchronously after this method returns.
     */
    private static void signInSuccess(ISignListener signListener) {
        AccountManager.setSignState(true);
        signListener.onSignInSuccess();
        regTuyaHomeAndDevListener();
    }

    public static void tuyaLogout() {
        // Both outcomes are ignored: the caller gets no result and no local sign state is changed
        // here.
        TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String code, String error) {
            }
        });
    }

    /**
     * tuya's session listener
     */
    public static void initTuyaSessionListener() {
        // Installs one global handler; the SDK calls it with a Context, which may or may not be an
        // Activity.
        TuyaSdk.setOnNeedLoginListener(new INeedLoginListener() {
            @Override
            public void onNeedLogin(final Context context) {
                // Process here after the session expired
                SignHandler.onSignOut(new ISignListener() {
                    @Override
                    public void onSignInSuccess() {
                    }

                    @Override
                    public void onSignUpSuccess() {
                    }

                    @Override
                    public void onSingInFail() {
                    }

                    // Only this callback does anything; the other callbacks of the listener are
                    // left empty.
                    @Override
                    public void onSignOutSuccess() {
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // a non-Activity context such as the application; an Activity context
                        // needs no flag.
                        if (!(context instanceof Activity)) {
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // The login screen is requested first, then ActivityCollector.finishAll is
                        // called.
                        context.startActivity(loginIntent);
                        // finish all activity
                        ActivityCollector.finishAll();
                    }
                });
            }
        });
    }

    /**
     * Public so it can be re-run; each run replaces the listeners of the previous one through the
     * static fields. A null or empty home list, or an error, registers nothing and reports
     * nothing.
     */
    public static void regTuyaHomeAndDevListener() {
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                if (homeBeans != null && !homeBeans.isEmpty()) {
                    // Only the first home is watched: for homes with ids [5, 9], only home 5 gets
                    // listeners.
                    long homeId = homeBeans.get(0).getHomeId();
                    regTuyaHomeStatusListener(homeId);
                    regTuyaDevListener(homeId);
                }
            }

            @Override
            public void onError(String errorCode, String error) {

            }
        });
    }

    private static void regTuyaHomeStatusListener(final long homeId) {
        // Passes homeId into the listener so that a newly added device triggers a fresh device
        // registration for the same home. The listener of an earlier sign-in is replaced.
        if (sHomeStatusListener != null) {
            // A new home instance for the old id is used to unregister, since no instance is kept;
            // the old id matters when the first home differs from the one registered before.
            TuyaHomeSdk.newHomeInstance(sListenedHomeId).unRegisterHomeStatusListener(sHomeStatusListener);
        }
        // Stored before registering so the next call unregisters from the right home.
        sListenedHomeId = homeId;
        // The assignment inside the argument keeps the exact listener object that a later call
        // must unregister.
        TuyaHomeSdk.newHomeInstance(homeId).registerHomeStatusListener(sHomeStatusListener = new ITuyaHomeStatusListener() {
            @Override
            public void onDeviceAdded(String devId) {
                // Re-registration reloads the full home detail, so every device of the home gets a
                // new listener, each replacing its earlier one through LISTENED_DEVICES.
                PeachLogger.d("HomeStatus onDeviceAdded", "devId: " + devId);
                // add tuya device listener
                regTuyaDevListener(homeId);
                // send broadcast
                sendDeviceBroadcast("action_device_added", devId, true);
            }

            @Override
            public void onDeviceRemoved(String devId) {
                // Removal only broadcasts; the device's entry and listener stay in
                // LISTENED_DEVICES.
                PeachLogger.d("HomeStatus onDeviceRemoved", "devId: " + devId);
                // send broadcast
                sendDeviceBroadcast("action_device_removed", devId, true);
            }

            @Override
            public void onGroupAdded(long groupId) {
                // Group and mesh events are logged only.
                PeachLogger.d("HomeStatus onGroupAdded", "groupId: " + groupId);
            }

            @Override
            public void onGroupRemoved(long groupId) {
                PeachLogger.d("HomeStatus onGroupRemoved", "groupId: " + groupId);
            }

            @Override
            public void onMeshAdded(String meshId) {
                PeachLogger.d("HomeStatus onMeshAdded", "meshId: " + meshId);
            }
        });
    }

    /**
     * Sends a global broadcast from the application context; receivers read the id and status
     * under the two fixed extra keys. Added, removed and unlock events always pass true, so only
     * status changes pass the SDK's online flag.
     */
    private static void sendDeviceBroadcast(String action, String devId, boolean status) {
        Intent intent = new Intent(action);
        intent.putExtra("key_tuya_device_id", devId);
        intent.putExtra("key_tuya_device_status", status);
        BaseApplication.getApplication().sendBroadcast(intent);
    }

    /**
     * Fetches the home's current device list asynchronously and gives each device its own
     * listener; errors are only logged.
     */
    private static void regTuyaDevListener(long homeId) {
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                // The device list is used without a null check; an empty list registers nothing. A
                // device already listened to gets its listener replaced, not doubled.
                final List<DeviceBean> deviceBeanList = homeBean.getDeviceList();
                PeachLogger.d("HomeDetail", "devList: " + deviceBeanList.toString());
                for (DeviceBean item : deviceBeanList) {
                    ITuyaDevice device = TuyaHomeSdk.newDeviceInstance(item.getDevId());
                    // put returns whatever instance was stored for this id before, which is then
                    // unregistered before the new one registers.
                    ITuyaDevice earlier = LISTENED_DEVICES.put(item.getDevId(), device);
                    if (earlier != null) {
                        earlier.unRegisterDevListener();
                    }
                    device.registerDevListener(new IDevListener() {
                        @Override
                        public void onDpUpdate(String devId, String dpStr) {
                            PeachLogger.d("DevListener onDpUpdate", "devId: " + devId + ", dpStr: " + dpStr);
                            // dpStr is a JSON object mapping data-point ids to values, and each
                            // entry is reported by its own request. Values are read back with
                            // getString, so a JSON true becomes the text "true": for example
                            // {"22":true} uploads ("22", "true") and then sends the remote-unlock
                            // broadcast.
                            JSONObject jsonObject = JSONObject.parseObject(dpStr);
                            for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                                String dpId = entry.getKey();
                                String dpValue = jsonObject.getString(dpId);
                                uploadTuyaDeviceCommand(devId, dpId, dpValue);
                                // 检测到远程开锁
                                if ("22".equalsIgnoreCase(dpId) && "true".equalsIgnoreCase(dpValue)) {
                                    sendDeviceBroadcast("action_device_remote_unlock", devId, true);
                                }
                            }
                        }

                        @Override
                        public void onRemoved(String devId) {
                            PeachLogger.d("DevListener onRemoved", "devId: " + devId);
                        }

                        @Override
                        public void onStatusChanged(String devId, boolean online) {
                            PeachLogger.d("DevListener onStatusChanged", "devId: " + devId + ", online: " + online);
                            // The online flag is passed through as the broadcast status.
                            sendDeviceBroadcast("action_device_status_changed", devId, online);
                        }

                        @Override
                        public void onNetworkStatusChanged(String devId, boolean status) {
                            PeachLogger.d("DevListener onNetworkStatusChanged", "devId: " + devId + ", status: " + status);
                        }

                        @Override
                        public void onDevInfoUpdate(String devId) {
                            PeachLogger.d("DevListener onDevInfoUpdate", "devId: " + devId);
                        }
                    });
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                PeachLogger.e("HomeDetail onError", "errorCode: " + errorCode + ", errorMsg: " + errorMsg);
            }
        });
    }

    /**
     * Posts one data point per call together with the stored account token. The result is only
     * logged, with a response code of 200 counted as success and anything else as failure, and
     * nothing is retried.
     */
    private static void uploadTuyaDeviceCommand(
            String tuyaDeviceId, final String commandCode, final String commandValue) {
        RestClient.builder()
                .url("tuya/command/report")
                .params("token", PeachPreference.getAccountToken())
                .params("tuyaDeviceId", tuyaDeviceId)
                .params("commandCode", commandCode)
                .params("commandValue", commandValue)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("TUYA_DEVICE_COMMAND_UPLOAD", response);
                        JSONObject object = JSON.parseObject(response);
                        int code = object.getInteger("code");
                        if (code == 200) {
                            PeachLogger.d("Upload dp success", "dpId: " + commandCode + ", dpValue: " + commandValue);
                        } else {
                            PeachLogger.e("Upload dp fail", "dpId: " + commandCode + ", dpValue: " + commandValue);
                        }
                    }
                })
                .build()
                .post();
    }
}
