/*
 * Pairs a gateway through the smart-home SDK and then registers it with the app's server.
 * requestGWToken takes the account's first home and fetches a pairing token for it. It then starts
 * the rotating icon and the one-second status-text cycle, and starts a gateway activator with that
 * token. A successful activation stops the search and posts the device's id, local key, product
 * id, uuid and name to tuya/gateway/add. A 200 reply opens the naming screen with the server's id
 * and closes this one. Failures end in configFail, whose retry starts again from requestGWToken,
 * while leaving the screen first asks for confirmation.
 */
package com.mivorix.changehome.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.builder.TuyaGwActivatorBuilder;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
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

import java.util.List;

public class GatewayAddConnectActivity extends BaseActivity {
    private ImageView mIvLoading;
    private TextView mTvConnecting;
    /**
     * Created for each pairing attempt in startBindGatewayDevice, and destroyed either when the
     * next attempt replaces it or in onDestroy.
     */
    private ITuyaActivator mTuyaActivator;
    private Handler mHandler = new Handler();
    private static final int INFO_MESSAGE = 1;
    /**
     * Step counter for mRunnable. It is never reset between attempts, so after a retry the text
     * cycle continues from where the last attempt stopped.
     */
    private int mCount = 0;
    // 控制Loading动画
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The counter is bumped before the switch. Starting from 0, the first tick shows text
            // 1 and stops the spin, then text 2, then text 3, which resets the counter to -1. The
            // next tick lands on 0, restarts the spin and shows the first text, so the cycle runs
            // 1, 2, 3, 0 at one tick per second.
            mCount++;
            switch (mCount) {
                case 0:
                    startAnimation();
                    mTvConnecting.setText(R.string.connecting_gateway);
                    break;
                case 1:
                    stopAnimation();
                    mTvConnecting.setText(R.string.connecting_gateway_1);
                    break;
                case 2:
                    stopAnimation();
                    mTvConnecting.setText(R.string.connecting_gateway_2);
                    break;
                case 3:
                    mCount = -1;
                    stopAnimation();
                    mTvConnecting.setText(R.string.connecting_gateway_3);
                    break;
            }
            // Re-posts itself unconditionally, so the cycle keeps running until removeCallbacks is
            // called in configFail or onDestroy.
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * 加载动画
     */
    private void startAnimation() {
        // A fresh animation is loaded on each call and started on the icon, replacing any
        // animation already attached to it.
        Animation circle_anim = AnimationUtils.loadAnimation(this, R.anim.rotate_locking);
        circle_anim.setInterpolator(new LinearInterpolator());  // 设置匀速旋转
        mIvLoading.startAnimation(circle_anim);
    }

    /**
     * 结束加载动画
     */
    private void stopAnimation() {
        // Clears only when an animation is attached, so the ticks that call this while nothing
        // spins change nothing.
        Animation anim = mIvLoading.getAnimation();
        if (anim != null) {
            mIvLoading.clearAnimation();
        }
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.page_title)).setText(R.string.connect_gateway);
        findView(R.id.page_action).setVisibility(View.GONE);
        mIvLoading = findView(R.id.iv_gateway_add_connect_loading);
        mTvConnecting = findView(R.id.tv_gateway_add_connecting);
    }

    @Override
    protected void initData() {
        requestGWToken();
    }

    private void requestGWToken() {
        // stopLoading is called on each result below, except when a token arrives after the screen
        // has started finishing.
        showLoading();
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> list) {
                if (list != null && !list.isEmpty()) {
                    // Only the first home in the list is used. A null or empty list counts as a
                    // failure and opens the retry dialog.
                    long homeId = list.get(0).getHomeId();
                    TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
                        @Override
                        public void onSuccess(String token) {
                            // The user may have cancelled while the token was on its way: the
                            // screen is gone, so nothing is paired.
                            if (isFinishing()) {
                                return;
                            }
                            stopLoading();
                            startAnimation();
                            // The first tick comes one second after the spin starts. That tick
                            // stops the spin and shows the second status text.
                            mHandler.postDelayed(mRunnable, 1000);
                            startBindGatewayDevice(token);
                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            stopLoading();
                            configFail();
                            PeachLogger.d("get token error:::" + errorCode + " ++ " + errorMsg);
                            // Unlike the other failure paths, this one also toasts the raw error
                            // code and message on top of the retry dialog.
                            Toast.makeText(getApplicationContext(), "get token error: " + errorCode + " ++ " + errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    stopLoading();
                    configFail();
                }
            }

            @Override
            public void onError(String errorCode, String error) {
                stopLoading();
                configFail();
            }
        });
    }

    /**
     * The listener is the only route to configSuccess; activation errors go to configFail, like
     * every other failure here.
     */
    private void startBindGatewayDevice(String token) {
        // 创建网关配网builder
        TuyaGwActivatorBuilder builder = new TuyaGwActivatorBuilder()
                .setContext(this)
                .setToken(token)
                .setListener(new ITuyaSmartActivatorListener() {
                    @Override
                    public void onStep(String step, Object data) {
                        PeachLogger.d("GatewayAdd onStep", "step: " + step + ", object: " + data);
                    }

                    @Override
                    public void onActiveSuccess(DeviceBean devResp) {
                        PeachLogger.d("GatewayAdd onActiveSuccess", "deviceId: " + devResp.getDevId());
                        // devResp carries every field the server registration below needs.
                        configSuccess(devResp);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        configFail();
                        PeachLogger.e("GatewayAdd onError", "errorCode: " + errorCode + ", errorMsg: " + errorMsg);
                    }
                });
        // 配网
        if (mTuyaActivator != null) {
            // a retry replaces the activator of the failed try
            mTuyaActivator.onDestroy();
        }
        mTuyaActivator = TuyaHomeSdk.getActivatorInstance().newGwActivator(builder);
        startSearch();
    }

    /**
     * 配置网络
     */
    public void startSearch() {
        // Needs mTuyaActivator to exist; it is only called right after newGwActivator has assigned
        // it.
        mTuyaActivator.start();
    }

    /**
     * 结束配置网络
     */
    private void stopSearch() {
        if (mTuyaActivator != null) {
            mTuyaActivator.stop();
        }
    }

    /**
     * 配网成功
     */
    private void configSuccess(DeviceBean deviceBean) {
        // The search is stopped before the server call, so if the registration fails, no search is
        // left running. A retry then begins with a new token and a new activator.
        stopSearch();
        addTuyaGW2Server(deviceBean);
    }

    /**
     * 将涂鸭网关添加至服务端
     */
    private void addTuyaGW2Server(final DeviceBean deviceBean) {
        RestClient.builder()
                .url("tuya/gateway/add")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("id", deviceBean.getDevId())
                .params("localKey", deviceBean.getLocalKey())
                .params("productId", deviceBean.getProductId())
                .params("uuid", deviceBean.getUuid())
                .params("name", deviceBean.getName())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("TUYA_GATEWAY_ADD", response);
                        JSONObject res = JSON.parseObject(response);
                        int resCode = res.getInteger("code");
                        if (resCode == 200) {
                            // On success, data holds the id assigned by the server, and that id,
                            // not the device id, is what the naming screen receives.
                            String id = res.getString("data");
                            DeviceAddNameBindHomeActivity.actionStart(GatewayAddConnectActivity.this,
                                    "val_tuya_gateway", id, deviceBean.getName());
                            // This screen finishes right after the next one starts, so going back
                            // from the naming screen does not return to pairing.
                            finish();
                        } else {
                            // A non-200 code, a request failure and a server error all lead to the
                            // same retry dialog.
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
     * 配网失败
     */
    private void configFail() {
        // A reply that lands after the user left shows nothing.
        if (isFinishing()) {
            return;
        }
        // 结束加载动画
        stopAnimation();
        // 清除动画Runnable
        mHandler.removeCallbacks(mRunnable);
        // 弹出重试对话框
        DialogUtil.showCommonDialog(this, null, getString(R.string.note_config_net_fail),
                getString(R.string.retry), getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry runs the whole chain again from the home list, so the next attempt
                        // gets a new token and a new activator.
                        requestGWToken();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: it asks for confirmation, and only OK finishes the screen
        // while pairing runs.
        manualCancelConfig();
    }

    @Override
    public void finishCurrentActivity(View view) {
        // The title bar's back control goes through the same confirmation as the device back
        // button.
        manualCancelConfig();
    }

    /**
     * 手动取消配网，点击actionbar返回、手机back返回
     */
    private void manualCancelConfig() {
        // No listener is passed for cancel, so this screen does nothing itself when cancel is
        // chosen.
        DialogUtil.showCommonDialog(this, null, getString(R.string.note_cancel_config_net),
                getString(R.string.ok), getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null);
    }

    @Override
    public void onDestroy() {
        // Removing the callbacks stops the status cycle from posting again, and destroying the
        // activator means pairing does not continue after the screen is gone.
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        if (mTuyaActivator != null) {
            mTuyaActivator.onDestroy();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gateway_add_connect;
    }

    @Override
    protected void initListener() {

    }
}
