/*
 * Pairs a lock over Wi-Fi. It first gets an activator token for the first home from the Tuya SDK.
 * It then starts DeviceBindModel's search with the Wi-Fi name, password and token, and runs a
 * 150-step countdown that fills a donut progress ring. The model reports back through mHandler,
 * and handleMessage turns those messages into success or failure. On activation the search stops
 * and the device is posted to tuya/lock/add, which leads on to DeviceAddNameBindHomeActivity.
 * Failure paths show a retry dialog, and retrying restarts from the token request; mStop and
 * mBindDeviceSuccess are shared by the search methods and the handler.
 */
package com.mivorix.changehome.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.entity.config.DeviceBindModel;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.activity.ActivityCollector;
import com.mivorix.changehome.util.dialog.DialogUtil;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;
import com.mivorix.changehome.util.timer.BaseCountDownTimer;
import com.mivorix.changehome.util.timer.ITimerListener;

import java.util.List;

public class LockAddConnectActivity extends BaseActivity implements ITimerListener, Handler.Callback {
    private DeviceBindModel mModel;
    private String mWifiName;
    private String mWifiPwd;
    /**
     * Created up front with 150. startTimer rebuilds it when configSuccess or onDestroy has set it
     * to null.
     */
    private BaseCountDownTimer mTimer = new BaseCountDownTimer(150, this);
    private DonutProgress mCircleProgress;
    private SafeHandler mHandler;
    /**
     * Set by stopSearch and cleared by startLoop. While it is true, a bind-success message does
     * not set mBindDeviceSuccess.
     */
    private boolean mStop;
    /**
     * Records that a bind-success message arrived during an active search, so a later activation
     * error is treated as success.
     */
    private boolean mBindDeviceSuccess;

    /**
     * Stores the Wi-Fi credentials under the same keys that getIntentData reads back.
     */
    public static void actionStart(Context context, String wifiName, String wifiPwd) {
        Intent intent = new Intent(context, LockAddConnectActivity.class);
        intent.putExtra("key_wifi_name", wifiName);
        intent.putExtra("key_wifi_pwd",wifiPwd);
        context.startActivity(intent);
    }

    @Override
    protected void getIntentData() {
        // getStringExtra returns null for an absent key, so both fields are null if the screen was
        // started without these extras.
        mWifiName = mIntent.getStringExtra("key_wifi_name");
        mWifiPwd = mIntent.getStringExtra("key_wifi_pwd");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_add_connect;
    }

    @Override
    protected void initView() {
        ((TextView)findView(R.id.page_title)).setText(R.string.add_lock);
        findView(R.id.page_action).setVisibility(View.GONE);
        mCircleProgress = findView(R.id.circle_progress_lock_add_connect);
        // The model posts its progress to this handler, with this activity as the callback, so the
        // handler must exist before the model is built on the next line.
        mHandler = new SafeHandler(this,this);
        mModel = new DeviceBindModel(this,mHandler);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // Pairing starts as soon as data initialisation runs, without waiting for user input.
        getTokenForConfigDevice();
    }

    /**
     * Every callback path stops the loader. Each of the three failure paths (empty home list,
     * token failure, query error) ends in configFail.
     */
    private void getTokenForConfigDevice() {
        showLoading();
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeanList) {
                // With no home there is no home id to request a token for, so the config fails.
                if (homeBeanList == null || homeBeanList.isEmpty()) {
                    stopLoading();
                    configFail();
                    return;
                }
                // Only the first home in the list is used; any others are ignored.
                long homeId = homeBeanList.get(0).getHomeId();
                TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
                    @Override
                    public void onSuccess(String token) {
                        stopLoading();
                        initConfigDevice(token);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        stopLoading();
                        configFail();
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                stopLoading();
                configFail();
            }
        });
    }

    private void initConfigDevice(String token) {
        mModel.setEC(mWifiName,mWifiPwd,token);
        startSearch();
    }

    /**
     * Clears mBindDeviceSuccess for the new attempt and starts the countdown. In this class it is
     * reached only through initConfigDevice.
     */
    public void startSearch() {
        mModel.start();
        mBindDeviceSuccess = false;
        startLoop();
    }

    private void startLoop() {
        startTimer();
        mStop = false;
    }

    /**
     * Some paths call this more than once; for example, configSuccess calls it after the handler
     * already has. The null check covers a timer already released by configSuccess or onDestroy.
     */
    private void stopSearch() {
        mStop = true;
        mModel.cancel();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void startTimer() {
        // the timer is released after a successful config, a retry needs a new one
        if (mTimer == null) {
            mTimer = new BaseCountDownTimer(150, this);
        }
        mTimer.start();
    }

    /**
     * Cancels the timer and drops it, then destroys the handler and the model, all before the base
     * class teardown.
     */
    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mHandler.destroy();
        mModel.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onTimerTick(long millisUntilFinished) {
        // Turns the remaining count into elapsed steps out of 150, then divides by 1.5 to scale to
        // 0–100. For example, 60 remaining gives 90 elapsed and a ring value of 60.
        long progress = 150L - millisUntilFinished;
        // Only elapsed values divisible by 2 or 3 update the ring: 7 is skipped, while 8 and 9 are
        // drawn.
        if (progress % 2 == 0 || progress % 3 == 0){
            mCircleProgress.setDonut_progress(String.valueOf((int) (progress/1.5)));
        }
    }

    /**
     * When the countdown ends without activation, the search is stopped and the model's
     * configFailure is called.
     */
    @Override
    public void onTimerFinish() {
        stopSearch();
        mModel.configFailure();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Under the Handler.Callback contract, returning false at the end marks the message as not
        // fully handled.
        switch (msg.what){
            case DeviceBindModel.WHAT_DEVICE_FIND:
                PeachLogger.d("device_find");
                break;
            case DeviceBindModel.WHAT_BIND_DEVICE_SUCCESS:
                PeachLogger.d("bind_device_success");
                if (!mStop) mBindDeviceSuccess = true;
                break;
            case DeviceBindModel.WHAT_EC_ACTIVE_SUCCESS:
            case 5:
                PeachLogger.d("active_success");
                // The activation message carries a Result, and its object is the activated
                // DeviceBean.
                Result result = (Result) msg.obj;
                DeviceBean device = (DeviceBean) result.getObj();
                stopSearch();
                configSuccess(device);
                break;
            case DeviceBindModel.WHAT_EC_ACTIVE_ERROR:
                PeachLogger.d("ec_active_error");
                stopSearch();
                // An activation error after a successful bind still counts as success: it shows
                // the success toast, opens MainActivity, then calls ActivityCollector.finishAll.
                // Without a bind it shows the retry dialog.
                if (mBindDeviceSuccess) {
                    toastSuccess();
                    goToNewActivity(MainActivity.class);
                    ActivityCollector.finishAll();
                } else {
                    configFail();
                }
                break;
            case DeviceBindModel.WHAT_FAILURE:
                stopSearch();
                configFail();
                break;
        }
        return false;
    }

    /**
     * onTimerTick(0) gives 150 elapsed, which draws the ring at 100 before the timer is cancelled
     * and dropped.
     */
    private void configSuccess(DeviceBean bean) {
        stopSearch();
        onTimerTick(0);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        addTuyaLock2Server(bean);
    }

    /**
     * Sends the account token and the device's id, local key, product id, uuid and name. Code 200
     * opens the naming screen, using the response's data as the device id. Any other code, failure
     * or error shows the retry dialog.
     */
    private void addTuyaLock2Server(final DeviceBean deviceBean) {
        RestClient.builder()
                .url("tuya/lock/add")
                .loader(this)
                .params("token",PeachPreference.getAccountToken())
                .params("id",deviceBean.getDevId())
                .params("localKey",deviceBean.getLocalKey())
                .params("productId",deviceBean.getProductId())
                .params("uuid",deviceBean.getUuid())
                .params("name",deviceBean.getName())
                .params("modelId","3acggvdvt10")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("LOCK_TUYA_INIT_ADD_WIFI",response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        if (jsonObject.getInteger("code") == 200){
                            String deviceId = jsonObject.getString("data");
                            DeviceAddNameBindHomeActivity.actionStart(LockAddConnectActivity.this,"val_lock_type_wifi",deviceId,deviceBean.getName());
                            // Finishing here replaces the pairing screen with the naming screen in
                            // the back stack.
                            finish();
                        } else {
                            configFail();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        configFail();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        configFail();
                    }
                })
                .build()
                .post();
    }

    /**
     * Stops the search and timer before asking. Retry restarts from the token request, and cancel
     * closes the screen.
     */
    private void configFail() {
        stopSearch();
        DialogUtil.showCommonDialog(this, null, getString(R.string.note_config_net_fail), getString(R.string.retry), getString(R.string.cancel)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getTokenForConfigDevice();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    /**
     * Back and the title bar's close both ask for confirmation instead of leaving at once.
     */
    @Override
    public void onBackPressed() {
        manualCancelConfig();
    }

    @Override
    public void finishCurrentActivity(View view) {
        manualCancelConfig();
    }

    /**
     * Confirming finishes the screen. The cancel button gets no listener, and nothing here stops
     * the search.
     */
    private void manualCancelConfig() {
        DialogUtil.showCommonDialog(this, null, getString(R.string.note_cancel_config_net), getString(R.string.ok), getString(R.string.cancel)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null);
    }
}
