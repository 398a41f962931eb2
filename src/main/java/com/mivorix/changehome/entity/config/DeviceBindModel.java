/*
 * Runs one EZ-mode Wi-Fi activation at a time through the Tuya activator and turns its callbacks
 * into handler messages. Callers set the network and token with setEC, then call start, which
 * stops any earlier activator before building a new one. A timeout is reported by calling
 * configFailure, and onDestroy releases the activator at the end.
 */
package com.mivorix.changehome.entity.config;

import android.content.Context;

import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;

/**
 * Wi-Fi (EZ) activation of a device through the Tuya activator. Its progress is posted to the
 * handler as message codes.
 */
public class DeviceBindModel {
    /**
     * These are the message codes sent to mHandler. An active success carries the DeviceBean
     * wrapped in a Result as the message object; the other codes carry nothing.
     */
    public static final int WHAT_EC_ACTIVE_ERROR = 2;
    public static final int WHAT_EC_ACTIVE_SUCCESS = 3;
    public static final int WHAT_DEVICE_FIND = 7;
    public static final int WHAT_BIND_DEVICE_SUCCESS = 8;
    public static final int WHAT_FAILURE = 6;

    private final Context mContext;
    private final SafeHandler mHandler;
    private String mSsid;
    private String mPassword;
    private String mToken;
    private ITuyaActivator mActivator;

    public DeviceBindModel(Context context, SafeHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    /** The network the device joins and the token of the home it joins. */
    public void setEC(String ssid, String password, String token) {
        mSsid = ssid;
        mPassword = password;
        mToken = token;
    }

    public void start() {
        // Stops a still-running activator so that two activations never run together on this
        // model.
        cancel();
        mActivator = TuyaHomeSdk.getActivatorInstance().newEzActivator(mSsid, mPassword, mToken,
                new ITuyaSmartActivatorListener() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // The error code and message are dropped; the handler only learns that
                        // activation failed.
                        mHandler.sendEmptyMessage(WHAT_EC_ACTIVE_ERROR);
                    }

                    @Override
                    public void onActiveSuccess(DeviceBean devResp) {
                        mHandler.sendMessage(mHandler.obtainMessage(WHAT_EC_ACTIVE_SUCCESS,
                                new Result(devResp)));
                    }

                    @Override
                    public void onStep(String step, Object data) {
                        // Only these two steps are forwarded; every other step name is ignored.
                        if ("device_find".equals(step)) {
                            mHandler.sendEmptyMessage(WHAT_DEVICE_FIND);
                        } else if ("device_bind_success".equals(step)) {
                            mHandler.sendEmptyMessage(WHAT_BIND_DEVICE_SUCCESS);
                        }
                    }
                });
        mActivator.start();
    }

    public void cancel() {
        // Stops the activator without releasing it, so mActivator stays set and a later start or
        // onDestroy still finds it.
        if (mActivator != null) {
            mActivator.stop();
        }
    }

    /** The activation ran out of time. */
    public void configFailure() {
        cancel();
        mHandler.sendEmptyMessage(WHAT_FAILURE);
    }

    public void onDestroy() {
        if (mActivator != null) {
            mActivator.onDestroy();
            mActivator = null;
        }
    }
}
