package com.mivorix.changehome.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivorix.changehome.R;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.permission.PermissionListener;
import com.mivorix.changehome.ui.CustomProgress;
import com.mivorix.changehome.util.activity.ActivityCollector;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. onCreate runs, in this order: getIntentData, setContentView(getLayoutId),
 * initView, initListener, initData. mIntent is set before all of them.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_PERMISSIONS = 1000;

    protected Intent mIntent;

    private CustomProgress mLoading;
    private PermissionListener mPermissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so ActivityCollector.finishAll can close every open screen.
        ActivityCollector.addActivity(this);

        mIntent = getIntent();
        getIntentData();
        setContentView(getLayoutId());
        initView();
        // Listeners go in before initData, so values set there already reach them.
        initListener();
        initData();
    }

    /**
     * @return 布局资源id
     */
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListener();

    /**
     * Reads the extras of mIntent; runs before the layout is set.
     */
    protected void getIntentData() {
    }

    protected void initData() {
    }

    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }

    /**
     * Starts the activity with no extras. May be called from any thread.
     */
    protected void goToNewActivity(Class<? extends Activity> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void toastFail() {
        toast(R.string.operation_fail);
    }

    protected void toastSuccess() {
        toast(R.string.operation_success);
    }

    /**
     * Shows a progress dialog until stopLoading. Safe to call from any thread.
     */
    protected void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || (mLoading != null && mLoading.isShowing())) {
                    return;
                }
                mLoading = CustomProgress.show(BaseActivity.this, null, true, null);
            }
        });
    }

    /**
     * Safe to call from any thread, and when no loading is shown.
     */
    protected void stopLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoading != null && mLoading.isShowing()) {
                    mLoading.cancel();
                }
                mLoading = null;
            }
        });
    }

    /**
     * Asks for the permissions not granted yet. The listener gets onGranted when all are granted,
     * else onDenied with the refused ones.
     */
    protected void requestRuntimePermissions(String[] permissions, PermissionListener listener) {
        mPermissionListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList.isEmpty()) {
            listener.onGranted();
        } else {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS || mPermissionListener == null) {
            return;
        }
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        if (deniedPermissions.isEmpty()) {
            mPermissionListener.onGranted();
        } else {
            mPermissionListener.onDenied(deniedPermissions);
        }
    }

    /**
     * Sends "action_msg_unread" with the count in "key_message_unread_count". A failed or non-200
     * call sends nothing.
     */
    protected void requestMsgUnreadCount() {
        RestClient.builder().url("message/unread/count/get")
                .params("token", PeachPreference.getAccountToken())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("MSG_UNREAD_COUNT", response);

                        JSONObject result = JSON.parseObject(response);
                        int code = result.getInteger("code");
                        if (code == 200) {
                            int data = result.getInteger("data");

                            Intent intent = new Intent("action_msg_unread");
                            intent.putExtra("key_message_unread_count", data);

                            sendBroadcast(intent);
                        }
                    }
                })
                .build()
                .get();
    }

    /**
     * android:onClick of the title bar's back view.
     */
    public void finishCurrentActivity(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.cancel();
        }
        ActivityCollector.removeActivity(this);
    }
}
