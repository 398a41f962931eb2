/*
 * Pairs a lock sub-device through a gateway and then registers it with the app server. initData
 * starts a gateway sub-device activator for the given device id, together with a countdown timer
 * that drives a donut progress ring. The activator's listener sends success to configSuccess and
 * errors to configFail. On success the device fields are posted to the server, and a 200 reply
 * opens the naming and home-binding screen with the returned lock id. A failure at any stage,
 * including a bad server reply, shows a retry dialog that rebuilds the activator and restarts the
 * timer; back and the title back action ask before leaving.
 */
package com.mivorix.changehome.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.builder.TuyaGwSubDevActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.dialog.DialogUtil;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;
import com.mivorix.changehome.util.string.StringUtil;
import com.mivorix.changehome.util.timer.BaseCountDownTimer;
import com.mivorix.changehome.util.timer.ITimerListener;

public class GatewayAddSubDeviceActivity extends BaseActivity implements ITimerListener {

    private ITuyaActivator mTuyaActivator;
    /**
     * Created up front so the first start has a timer. configSuccess and onDestroy null it, and
     * startTimer recreates it when needed. The value 150 is the span that onTimerTick measures
     * progress against.
     */
    private BaseCountDownTimer mTimer = new BaseCountDownTimer(150, this);
    /**
     * Bound to the thread that creates the activity and used only for the delayed timer cancel in
     * stopSearch, so clearing all its callbacks in startTimer removes exactly those pending
     * cancels.
     */
    private Handler mHandler = new Handler();
    private DonutProgress mCircleProgress;

    private String mGatewayId;
    private String mTuyaDeviceId;

    /**
     * getIntentData reads both extras back under the same keys. The Tuya id goes to the activator
     * builder as its device id, and the gateway id is only sent to the server after a success.
     */
    public static void actionStart(Context context, String gatewayId, String tuyaDeviceId) {
        Intent intent = new Intent(context, GatewayAddSubDeviceActivity.class);
        intent.putExtra("key_gateway_id", gatewayId);
        intent.putExtra("key_tuya_device_id", tuyaDeviceId);
        context.startActivity(intent);
    }

    @Override
    protected void getIntentData() {
        mGatewayId = mIntent.getStringExtra("key_gateway_id");
        mTuyaDeviceId = mIntent.getStringExtra("key_tuya_device_id");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_add_connect;
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.page_title)).setText(R.string.add_lock);
        findView(R.id.page_action).setVisibility(View.GONE);
        mCircleProgress = findView(R.id.circle_progress_lock_add_connect);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        startGatewaySubDevConfig();
    }

    /**
     * A blank Tuya id goes straight to the failure dialog without touching the SDK, so retrying
     * from that dialog just shows it again. The builder's timeout of 100 is separate from the 150
     * span of the progress timer.
     */
    private void startGatewaySubDevConfig() {
        if (StringUtil.isBlank(mTuyaDeviceId)) {
            configFail();
            return;
        }

        TuyaGwSubDevActivatorBuilder builder = new TuyaGwSubDevActivatorBuilder()
                .setDevId(mTuyaDeviceId)
                .setTimeOut(100)
                .setListener(new ITuyaSmartActivatorListener() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        PeachLogger.e("subDevAdd onError",
                                "errorCode: " + errorCode + ", errorMsg: " + errorMsg);
                        configFail();
                    }

                    @Override
                    public void onActiveSuccess(DeviceBean devResp) {
                        PeachLogger.d("subDevAdd onActiveSuccess",
                                "deviceId: " + devResp.getDevId());
                        configSuccess(devResp);
                    }

                    @Override
                    public void onStep(String step, Object data) {
                        PeachLogger.d("subDevAdd onStep", "step: " + step + ", object: " + data);
                    }
                });
        if (mTuyaActivator != null) {
            // a retry replaces the activator of the failed try
            mTuyaActivator.onDestroy();
        }
        // The new activator is stored before startSearch calls start on it; stopSearch and
        // onDestroy act on whichever activator this field holds.
        mTuyaActivator = TuyaHomeSdk.getActivatorInstance().newTuyaGwActivator()
                .newSubDevActivator(builder);

        startSearch();
    }

    /**
     * Pairing and the progress timer start together, so the ring only moves while the activator
     * runs.
     */
    public void startSearch() {
        mTuyaActivator.start();
        startTimer();
    }

    /**
     * The activator stops at once but the timer is cancelled two seconds later, so the ring keeps
     * ticking briefly. A retry inside that window relies on startTimer clearing the pending
     * cancel.
     */
    private void stopSearch() {
        if (mTuyaActivator != null) {
            mTuyaActivator.stop();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTimer != null) {
                    mTimer.cancel();
                }
            }
        }, 2000L);
    }

    private void startTimer() {
        // the timer is released after a successful activation, so a retry needs a new one
        if (mTimer == null) {
            mTimer = new BaseCountDownTimer(150, this);
        }
        // a cancel still pending from the failed try must not stop this run
        mHandler.removeCallbacksAndMessages(null);
        mTimer.start();
    }

    @Override
    public void onTimerTick(long millisUntilFinished) {
        // Despite its name this is the elapsed amount: with the 150 span, a millisUntilFinished of
        // 60 gives 90.
        long secondsRemaining = 150 - millisUntilFinished;
        // Only values divisible by 2 or 3 update the ring. Dividing by 1.5 maps 0..150 onto
        // 0..100, so 90 shows 60 and 150 shows 100.
        if ((secondsRemaining % 2 == 0) || (secondsRemaining % 3 == 0)) {
            mCircleProgress.setDonut_progress(
                    String.valueOf((int) (secondsRemaining / 1.5)));
        }
    }

    @Override
    public void onTimerFinish() {
        stopSearch();
    }

    private void configSuccess(DeviceBean deviceBean) {
        stopSearch();
        // Passing 0 yields 150, which is divisible by 3, so the ring is set to 100 before the
        // server call.
        onTimerTick(0);
        // Cancelled and released here rather than through the delayed cancel. If the server call
        // later fails and the user retries, startTimer builds a fresh timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        addTuyaLock2Server(deviceBean);
    }

    private void configFail() {
        stopSearch();
        // Shown after activator errors, a blank id and any server failure. Retry restarts
        // activation from scratch rather than repeating only the server call, and cancel closes
        // the screen.
        DialogUtil.showCommonDialog(this, null, getString(R.string.note_connect_fail),
                getString(R.string.retry), getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startGatewaySubDevConfig();
                    }
                }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    private void addTuyaLock2Server(DeviceBean deviceBean) {
        // A blank local key is sent as "#" so that parameter is never empty. gatewayId ties the
        // new lock to the gateway this screen was opened for.
        RestClient.builder()
                .url("tuya/lock/add")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("id", deviceBean.getDevId())
                .params("localKey", StringUtil.isBlank(deviceBean.getLocalKey()) ?
                        "#" : deviceBean.getLocalKey())
                .params("productId", deviceBean.getProductId())
                .params("uuid", deviceBean.getUuid())
                .params("name", deviceBean.getName())
                .params("modelId", "3acggv2jkjh")
                .params("gatewayId", mGatewayId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("LOCK_TUYA_INIT_ADD_ZIGBEE", response);

                        JSONObject respJo = JSON.parseObject(response);
                        // A 200 code means data holds the server's lock id. The naming screen
                        // receives it along with the SDK device name before this screen closes.
                        if (respJo.getInteger("code") == 200) {
                            String lockId = respJo.getString("data");
                            DeviceAddNameBindHomeActivity.actionStart(GatewayAddSubDeviceActivity.this,
                                    "val_lock_type_zigbee", lockId, deviceBean.getName());
                            finish();
                        } else {
                            // 服务器错误
                            configFail();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        configFail();
                        PeachLogger.e("111", "fail");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        configFail();
                        PeachLogger.e("111", "error");
                    }
                })
                .build()
                .post();
    }

    /**
     * Back does not leave directly: manualCancelConfig asks first, and only its OK button
     * finishes.
     */
    @Override
    public void onBackPressed() {
        manualCancelConfig();
    }

    @Override
    public void finishCurrentActivity(View view) {
        manualCancelConfig();
    }

    private void manualCancelConfig() {
        DialogUtil.showCommonDialog(GatewayAddSubDeviceActivity.this, null,
                getString(R.string.note_cancel_config_net), getString(R.string.ok),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null);
    }

    /**
     * Releases the timer and the current activator, the two objects that call back into this
     * screen, before the base teardown.
     */
    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTuyaActivator != null) {
            mTuyaActivator.onDestroy();
        }

        super.onDestroy();
    }
}
