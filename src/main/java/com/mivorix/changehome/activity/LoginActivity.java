/*
 * Runs the sign-in screen, where the user switches between phone and email login and the input is
 * checked as it is typed before the credentials are posted to the server. refreshUI sets up the
 * account field for the current mAccountType and clears both fields. The text watchers and the
 * show-password checkbox keep the login button's enabled state and the password mask in step with
 * the input. Pressing login blocks the button through setBtnClickable, and login() builds the
 * request for the chosen mode. A 200 response goes to SignHandler, and a successful sign-in opens
 * MainActivity and finishes the collected activities; every other outcome restores the button and
 * shows a toast.
 */
package com.mivorix.changehome.activity;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rilixtech.CountryCodePicker;
import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.constant.Constant;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.sign.ISignListener;
import com.mivorix.changehome.sign.SignHandler;
import com.mivorix.changehome.ui.CustomProgress;
import com.mivorix.changehome.util.activity.ActivityCollector;
import com.mivorix.changehome.util.device.DeviceUtil;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.string.StringUtil;

import java.util.WeakHashMap;

/**
 * Serves as its own click listener for the page action, the forgot-password link, both icon views
 * and the login button; onClick picks the action by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvPageAction;
    private TextView mTvLoginType;
    private TextView mTvForgetPwd;
    private CountryCodePicker mCountryCodePicker;
    private LinearLayout mLlCountryCode;
    private EditText mEtAccount;
    private EditText mEtPwd;
    private CheckBox mCbPwdShow;
    private ImageView mIvWechatLongin;
    private ImageView mIvMicroblovLogin;
    private Button mBtnLogin;
    /**
     * Changed only in onClick for the page action; refreshUI and login both branch on it, so it
     * must hold the new mode before refreshUI runs.
     */
    private int mAccountType = Constant.ACCOUNT_TYPE_PHONE;   // 1手机登录；2邮箱登录

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * refreshUI runs last because it touches the account, password, country-code and button views,
     * which must all be found first.
     */
    @Override
    protected void initView() {
        // The title is hidden because page_action is reused as the link that switches login mode.
        findViewById(R.id.page_title).setVisibility(View.GONE);
        mTvPageAction = findView(R.id.page_action);
        mTvLoginType = findView(R.id.tv_login_type);
        mTvForgetPwd = findView(R.id.tv_login_forget_pwd);
        mCountryCodePicker = findView(R.id.ccp_login);
        mLlCountryCode = findView(R.id.ll_login_country_code);
        mEtAccount = findView(R.id.et_login_account);
        mEtPwd = findView(R.id.et_login_pwd);
        mCbPwdShow = findView(R.id.cb_login_pwd_show);
        mIvWechatLongin = findView(R.id.iv_login_wechat);
        mIvMicroblovLogin = findView(R.id.iv_login_microblog);
        mBtnLogin = findView(R.id.btn_login);
        refreshUI();
    }

    private void refreshUI() {
        // The page-action text always names the other mode: in phone mode it offers email, and in
        // email mode it offers phone.
        if (mAccountType == Constant.ACCOUNT_TYPE_PHONE) {
            mTvPageAction.setText(R.string.login_email);
            mTvLoginType.setText(R.string.login_phone);
            mLlCountryCode.setVisibility(View.VISIBLE);
            mEtAccount.setHint(R.string.input_phone);
            mEtAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The phone branch sets a numeric keyboard and a 16-character cap. The email branch
            // replaces the cap with an empty filter array, so an address longer than 16 characters
            // is not cut off after a switch.
            mEtAccount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
        } else {
            mTvPageAction.setText(R.string.login_phone);
            mTvLoginType.setText(R.string.login_email);
            mLlCountryCode.setVisibility(View.GONE);
            mEtAccount.setHint(R.string.input_email);
            mEtAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mEtAccount.setFilters(new InputFilter[] {});
        }
        // Both fields are cleared on every switch, so a phone number never carries over into email
        // mode. checkBtnEnable is also called directly, which sets the button correctly even if
        // the text watchers are not attached yet.
        mEtAccount.setText("");
        mEtPwd.setText("");
        checkBtnEnable();
    }

    @Override
    protected void initListener() {
        mTvPageAction.setOnClickListener(this);
        mTvForgetPwd.setOnClickListener(this);
        mIvWechatLongin.setOnClickListener(this);
        mIvMicroblovLogin.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mCbPwdShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Changing the input type moves the cursor, so it is put back at the end of the
                // current text.
                mEtPwd.setSelection(mEtPwd.getText().toString().length());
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
            public void afterTextChanged(Editable s) {
                checkBtnEnable();
            }
        });
        mEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The show-password toggle is hidden while the password is empty, so it appears
                // with the first character and disappears when the field is cleared.
                mCbPwdShow.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                checkBtnEnable();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_action:
                // Flips between the two modes; refreshUI then relabels the views and clears the
                // input.
                if (mAccountType == Constant.ACCOUNT_TYPE_PHONE) {
                    mAccountType = Constant.ACCOUNT_TYPE_EMAIL;
                } else {
                    mAccountType = Constant.ACCOUNT_TYPE_PHONE;
                }
                refreshUI();
                break;
            case R.id.tv_login_forget_pwd:
                goToNewActivity(FindPwdActivity.class);
                break;
            case R.id.btn_login:
                // Only email mode gets a format check on click. Phone numbers are sent as typed,
                // limited only by the numeric input type and the 16-character filter.
                if (mAccountType == Constant.ACCOUNT_TYPE_EMAIL && !StringUtil.isEmail(mEtAccount.getText().toString())) {
                    toast(R.string.note_email_invalid);
                } else {
                    // The button is made unclickable and relabelled before the request, so
                    // repeated taps cannot send a second sign-in. The non-200, failure, error and
                    // sign-in-fail paths in login() make it clickable again.
                    setBtnClickable(false);
                    login();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Phone mode posts phone and phoneCode to signin/phone, and email mode posts email to
     * signin/email. Both add the typed password and the device id from DeviceUtil.
     */
    private void login() {
        String account = mEtAccount.getText().toString();
        // The picker code is read in both modes but is added to the parameters only in phone mode.
        String countryCode = mCountryCodePicker.getSelectedCountryCodeWithPlus();
        String pwd = mEtPwd.getText().toString();
        String url = "";
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        if (mAccountType == Constant.ACCOUNT_TYPE_PHONE) {
            url = "signin/phone";
            params.put("phone", account);
            params.put("phoneCode", countryCode);
        } else if (mAccountType == Constant.ACCOUNT_TYPE_EMAIL) {
            url = "signin/email";
            params.put("email", account);
        }
        params.put("password", pwd);
        params.put("deviceId", DeviceUtil.getDeviceId(this));
        RestClient.builder()
                .url(url)
                .loader(LoginActivity.this)
                .params(params)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("SIGN_IN", response);
                        // The integer code field decides the outcome. The whole response string,
                        // not one field, is passed on to SignHandler.
                        JSONObject resultObject = JSON.parseObject(response);
                        int code = resultObject.getInteger("code");
                        if (code == 200) {
                            // The progress dialog stays up while SignHandler handles the response,
                            // and both sign-in outcomes below cancel it.
                            final CustomProgress dialog = CustomProgress.show(LoginActivity.this, null, false, null);
                            SignHandler.onSignIn(response, new ISignListener() {
                                @Override
                                public void onSignInSuccess() {
                                    dialog.cancel();
                                    goToNewActivity(MainActivity.class);
                                    // MainActivity is started before finishAll runs, so the
                                    // activities collected so far close after the new screen has
                                    // already been started.
                                    ActivityCollector.finishAll();
                                }

                                @Override
                                public void onSingInFail() {
                                    dialog.cancel();
                                    // Makes the button clickable again so the user can retry after
                                    // SignHandler reports a failure.
                                    setBtnClickable(true);
                                    toastFail();
                                }

                                // Only the sign-in outcomes matter on this screen, so the sign-up
                                // and sign-out callbacks do nothing.
                                @Override
                                public void onSignUpSuccess() {

                                }

                                @Override
                                public void onSignOutSuccess() {

                                }
                            });
                        } else if (code == 951
                                || code == 952
                                || code == 953) {
                            // wrong account or password
                            setBtnClickable(true);
                            // These three codes get the specific credentials message; any other
                            // non-200 code falls through to the generic failure toast below.
                            toast(R.string.note_account_pwd_wrong);
                        } else {
                            setBtnClickable(true);
                            toastFail();
                        }
                    }
                }).failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // A transport failure restores the button and shows the generic toast, the
                        // same as a non-200 code.
                        setBtnClickable(true);
                        toastFail();
                    }
                }).error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // The server code and message are not shown; the user sees only the
                        // generic failure toast.
                        setBtnClickable(true);
                        toastFail();
                    }
                }).build().post();
    }

    /**
     * This method uses clickable rather than enabled, so it does not clash with checkBtnEnable,
     * which owns the enabled state. While the button is blocked it shows the in-progress label.
     */
    private void setBtnClickable(boolean clickable) {
        mBtnLogin.setClickable(clickable);
        mBtnLogin.setText(clickable ? R.string.login : R.string.logining);
    }

    private void checkBtnEnable() {
        String account = mEtAccount.getText().toString();
        String pwd = mEtPwd.getText().toString();
        // The button is enabled only for a non-blank account and a password of 6 to 20 characters
        // inclusive. For example, a 5-character password keeps it disabled, 6 enables it and 21
        // disables it again. The email format is checked only on click.
        boolean enable = !StringUtil.isBlank(account) && pwd.length() >= 6 && pwd.length() <= 20;
        mBtnLogin.setEnabled(enable);
    }

}
