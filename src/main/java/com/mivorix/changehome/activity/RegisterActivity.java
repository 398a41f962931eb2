/*
 * First step of sign-up: the user enters a phone number or email address, accepts the agreement
 * and requests a verification code. mAccountType selects the mode; the page action toggles it, and
 * refreshUI reconfigures the labels, hint, input type, length filter and country-code row, then
 * clears the field. checkBtnEnable keeps the send button enabled only while the account text is
 * not blank and the agreement box is checked. A 200 reply to the code request opens
 * InputVerifyCodeActivity with the action type, account type, account and country code.
 */
package com.mivorix.changehome.activity;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.WeakHashMap;

/**
 * @description：注册
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvPageAction;
    private TextView mTvRegisterType;
    private LinearLayout mLlCountryCode;
    private EditText mEtAccount;
    private CheckBox mCheckBox;
    private Button mBtnSendCode;

    /**
     * Starts in phone mode and is only ever reassigned by the toggle in onClick, which alternates
     * between the two constants.
     */
    private int mAccountType = Constant.ACCOUNT_TYPE_PHONE; // 1：手机号，2：邮箱
    private CountryCodePicker mCountryCodePicker;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        // The title is hidden; the action view instead serves as the switch to the other
        // registration mode.
        findView(R.id.page_title).setVisibility(View.GONE);
        mTvPageAction = findView(R.id.page_action);
        mTvRegisterType = findView(R.id.tv_register_type);
        mLlCountryCode = findView(R.id.ll_register_country_code);
        mCountryCodePicker = findView(R.id.ccp_register);
        mEtAccount = findView(R.id.et_register_account);
        mBtnSendCode = findView(R.id.btn_register_send_code);
        mCheckBox = findView(R.id.cb_register_agreement);

        // Applies the initial phone-mode setup, so the field starts numeric and capped at 16
        // characters.
        refreshUI();
    }

    @Override
    protected void initListener() {
        mTvPageAction.setOnClickListener(this);
        mBtnSendCode.setOnClickListener(this);
        // A click listener on the agreement box re-checks the button each time the user taps it.
        mCheckBox.setOnClickListener(this);
        mEtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkBtnEnable();
            }
        });
    }

    /**
     * 刷新界面显示
     */
    private void refreshUI() {
        if (mAccountType == Constant.ACCOUNT_TYPE_PHONE) {
            // The action label names the other mode while the type label names the current one.
            mTvPageAction.setText(R.string.register_email);
            mTvRegisterType.setText(R.string.register_phone);
            mLlCountryCode.setVisibility(View.VISIBLE);
            mEtAccount.setHint(R.string.input_phone);
            mEtAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Phone numbers are capped at 16 characters; email mode sets an empty filter array,
            // removing the cap.
            mEtAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        } else {
            mTvPageAction.setText(R.string.register_phone);
            mTvRegisterType.setText(R.string.register_email);
            mLlCountryCode.setVisibility(View.GONE);
            mEtAccount.setHint(R.string.input_email);
            mEtAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mEtAccount.setFilters(new InputFilter[]{});
        }
        // Clearing the field stops text from one mode carrying into the other; setText also fires
        // the watcher, and checkBtnEnable then disables the button because the field is blank.
        mEtAccount.setText("");
        checkBtnEnable();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_action:
                if (mAccountType == Constant.ACCOUNT_TYPE_PHONE) {
                    mAccountType = Constant.ACCOUNT_TYPE_EMAIL;
                } else {
                    mAccountType = Constant.ACCOUNT_TYPE_PHONE;
                }
                refreshUI();
                break;
            case R.id.cb_register_agreement:
                checkBtnEnable();
                break;
            case R.id.btn_register_send_code:
                // Only email addresses are format-checked before sending; a phone number goes
                // straight to the request and the server's code decides.
                if (mAccountType == Constant.ACCOUNT_TYPE_EMAIL) {
                    // 检查邮箱格式是否合法
                    if (!StringUtil.isEmail(mEtAccount.getText().toString())) {
                        toast(R.string.note_email_invalid);
                        break;
                    }
                }
                getVerifyCode();
                break;
            default:
                break;
        }
    }

    /**
     * 设置获取验证码按钮是否可用
     */
    private void checkBtnEnable() {
        // Both conditions are needed: text that StringUtil.isBlank rejects, or an unchecked
        // agreement, disables the button.
        boolean enable = !StringUtil.isBlank(mEtAccount.getText().toString())
                && mCheckBox.isChecked();
        mBtnSendCode.setEnabled(enable);
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // 账户名
        final String account = mEtAccount.getText().toString();
        // 获取手机区号
        final String countryCode = mCountryCodePicker.getSelectedCountryCodeWithPlus();

        // The parameter set and endpoint depend on the mode; the country code is read in both
        // modes but sent only for phone.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        String url = "";
        if (mAccountType == Constant.ACCOUNT_TYPE_PHONE) {
            params.put("phone", account);
            params.put("phoneCode", countryCode);
            url = "signup/phone/code";
        } else if (mAccountType == Constant.ACCOUNT_TYPE_EMAIL) {
            params.put("email", account);
            url = "signup/email/code";
        }
        RestClient.builder()
                .url(url)
                .loader(this)
                .params(params)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("SIGN_UP_VERIFY_CODE_GET", response);
                        JSONObject result = JSON.parseObject(response);
                        int code = result.getInteger("code");
                        // 200 moves on to code entry for registration; 951 means the phone or
                        // email is already registered; 910 shows the invalid-email note in email
                        // mode and nothing in phone mode; other codes show the generic failure
                        // toast.
                        if (code == 200) {
                            InputVerifyCodeActivity.actionStart(RegisterActivity.this,
                                    "val_action_type_register", mAccountType, account, countryCode);
                        } else if (code == 951) {
                            if (mAccountType == Constant.ACCOUNT_TYPE_PHONE) {
                                toast(R.string.note_phone_already_used);
                            } else if (mAccountType == Constant.ACCOUNT_TYPE_EMAIL) {
                                toast(R.string.note_email_already_used);
                            }
                        } else if (code == 910) {
                            if (mAccountType == Constant.ACCOUNT_TYPE_EMAIL) {
                                toast(R.string.note_email_invalid);
                            }
                        } else {
                            toastFail();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        toastFail();
                    }
                })
                .build()
                .post();
    }
}
