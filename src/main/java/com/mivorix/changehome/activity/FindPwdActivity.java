/*
 * Starts password recovery. The user enters a phone number or an email, and a tap on the send
 * button asks the signin/forgot/password/code endpoint for a verification code. The request
 * carries the account together with the country code selected in the picker. The send button's
 * enabled state follows whether the field is blank, and each tap checks the account format before
 * any request is made. On a 200 reply the flow moves on to the code-entry screen, marked as
 * password recovery and as either a phone or an email account.
 */
package com.mivorix.changehome.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rilixtech.CountryCodePicker;
import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.constant.Constant;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.string.StringUtil;

public class FindPwdActivity extends BaseActivity {
    // 页面组件组件
    private CountryCodePicker mCountryCodePicker;
    private EditText mEtAccount;
    private Button mBtnSendCode;

    @Override
    protected void initView() {
        findView(R.id.page_title).setVisibility(View.GONE);
        findView(R.id.page_action).setVisibility(View.GONE);
        mCountryCodePicker = findView(R.id.ccp_find_pwd);
        mEtAccount = findView(R.id.et_find_pwd_account);
        mBtnSendCode = findView(R.id.btn_find_pwd_send_code);
    }

    @Override
    protected void initListener() {
        mBtnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = mEtAccount.getText().toString();
                // The input must pass either the number check or the email check. Input that fails
                // both stops here with the invalid-email prompt, and no request is sent.
                if (!StringUtil.isNum(account) && !StringUtil.isEmail(account)) {
                    toast(R.string.note_email_invalid);
                    return;
                }
                getVerifyCode();
            }
        });
        mEtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the button becomes enabled as soon as the field holds
                // non-blank text and disabled again once the field is blank.
                checkBtnEnable();
            }
        });
    }

    private void checkBtnEnable() {
        String account = mEtAccount.getText().toString();
        // Whether the button starts out enabled depends on the layout; this is only re-evaluated
        // once the text changes.
        mBtnSendCode.setEnabled(!StringUtil.isBlank(account));
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        final String account = mEtAccount.getText().toString();
        // 获取手机号码使用的国际区号
        final String countryCodeFull = mCountryCodePicker.getSelectedCountryCodeWithPlus();
        RestClient.builder()
                .url("signin/forgot/password/code")
                .loader(this)
                .params("account", account)
                .params("phoneCode", countryCodeFull)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("FIND_PWD_VERIFY_CODE_GET", response);
                        JSONObject res = JSON.parseObject(response);
                        int resCode = res.getInteger("code");
                        // Three outcomes follow. 200 moves on to code entry, with the account sent
                        // as a phone account if it passes the number check and as an email account
                        // otherwise. 910 shows the not-registered prompt. Every other code shows
                        // the generic failure toast, as a failed request does.
                        if (resCode == 200) {
                            // 成功
                            InputVerifyCodeActivity.actionStart(FindPwdActivity.this,
                                    "val_action_type_find_pwd",
                                    StringUtil.isNum(account) ? Constant.ACCOUNT_TYPE_PHONE : Constant.ACCOUNT_TYPE_EMAIL,
                                    account, countryCodeFull);
                        } else if (resCode == 910) {
                            // 该账号未注册
                            toast(R.string.note_account_not_register);
                        } else {
                            // 请求失败
                            toastFail();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // 请求失败
                        toastFail();
                    }
                })
                .build()
                .post();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_pwd;
    }
}
