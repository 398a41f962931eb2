/*
 * Collects the Wi-Fi name and password for lock pairing, prefilling the name with the current SSID
 * when it is readable. The button is enabled only once both fields meet the rules below. Tapping
 * it passes both values to LockAddConnectActivity and closes this screen, so going back from there
 * skips this form.
 */
package com.mivorix.changehome.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tuya.smart.android.device.utils.WiFiUtil;
import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.util.string.StringUtil;

public class LockAddNetConfigActivity extends BaseActivity implements TextWatcher {
    private EditText mEtWifiName;
    private EditText mEtWifiPwd;
    private Button mBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_add_net_config;
    }

    @Override
    protected void initView() {
        ((TextView)findView(R.id.page_title)).setText(R.string.config_wifi);
        findView(R.id.page_action).setVisibility(View.GONE);
        mEtWifiName = findView(R.id.et_lock_add_wifi_name);
        mEtWifiPwd = findView(R.id.et_lock_add_wifi_pwd);
        mBtn = findView(R.id.btn_lock_add_net_config);
        String ssid= WiFiUtil.getCurrentSSID(this);
        // An SSID containing "unknown ssid" is treated as unreadable and leaves the field empty.
        if (ssid != null && !ssid.contains("unknown ssid")) {
            mEtWifiName.setText(ssid);
            // Puts the cursor after the prefilled name.
            mEtWifiName.setSelection(ssid.length());
        }
    }

    @Override
    protected void initListener() {
        mEtWifiName.addTextChangedListener(this);
        mEtWifiPwd.addTextChangedListener(this);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockAddConnectActivity.actionStart(LockAddNetConfigActivity.this,
                        mEtWifiName.getText().toString(),mEtWifiPwd.getText().toString());
                finish();
            }
        });
    }

    private void checkBtnEnable() {
        String wifiName = mEtWifiName.getText().toString();
        String wifiPwd = mEtWifiPwd.getText().toString();
        // Both fields must be non-blank and the password at least 8 characters long. For example,
        // "abc12345" enables the button and "abc1234" does not.
        boolean enable = !StringUtil.isBlank(wifiName) && !StringUtil.isBlank(wifiPwd) && wifiPwd.length() >= 8;
        mBtn.setEnabled(enable);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Re-checks the button after every edit in either field; the other two watcher methods do
     * nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {
        checkBtnEnable();
    }
}
