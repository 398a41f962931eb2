/*
 * Collects a new password for an account whose verification code was already obtained, then either
 * registers the account or resets its password, and signs the user in either way. actionStart
 * packs the action, account type, account, country code and verification code into the Intent, and
 * getIntentData reads them back. The OK button dispatches on the action. register posts a sign-up,
 * and SignHandler's success callback onSignUpSuccess then calls login. updatePwd calls login
 * directly on a 200 code. login shows a progress dialog that loginSuccess or loginFail cancel, and
 * each of them opens the next screen before calling ActivityCollector.finishAll.
 */
package com.mivorix.changehome.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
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

import java.util.WeakHashMap;

public class SetPwdActivity extends BaseActivity implements ISignListener {

    /**
     * Intent extra keys written by actionStart and read by getIntentData. Both sides must use the
     * same constants, or the extras come back null or default.
     */
    private final static String KEY_ACTION_TYPE = "key_action_type";
    private final static String KEY_ACCOUNT_TYPE = "key_account_type";
    private final static String KEY_ACCOUNT = "key_account";
    private final static String KEY_COUNTRY_CODE = "key_country_code";
    private final static String KEY_VERIFY_CODE = "key_verify_code";

    /**
     * Compared with equals in the OK button handler. An action matching neither value sends no
     * request after the button has been made unclickable.
     */
    private final static String VAL_ACTION_TYPE_REGISTER = "val_action_type_register";
    private final static String VAL_ACTION_TYPE_FIND_PWD = "val_action_type_find_pwd";

    // account types: 1 = phone, 2 = email
    private final static int ACCOUNT_PHONE = 1;
    private final static int ACCOUNT_EMAIL = 2;

    /**
     * Filled once from the Intent in getIntentData, then reused by register, login and updatePwd
     * to build their request parameters.
     */
    private String mActionType;
    private int mAccountType;
    private String mAccount;

    private String mCountryCode;
    private String mVerifyCode;
    /**
     * Set from the text field in register or updatePwd and read later by login, so sign-in uses
     * exactly the password that was just submitted.
     */
    private String mPwd;

    private EditText mEtPwd;
    private CheckBox mCbPwdShow;
    private Button mBtnOK;

    private CustomProgress mCustomProgress;
    private RelativeLayout mRlRegisterSuccess;

    /**
     * Passed to SignHandler so that sign-up and sign-in outcomes come back to onSignUpSuccess,
     * onSignInSuccess and onSingInFail below.
     */
    private ISignListener mISignListener = this;

    /**
     * Callers must pass one of the VAL_ACTION_TYPE values and ACCOUNT_PHONE or ACCOUNT_EMAIL,
     * because the click handler and the request builders branch on exactly these.
     */
    public static void actionStart(Context context, String actionType, int accountType,
                                   String account, String countryCode, String verifyCode) {
        Intent intent = new Intent(context, SetPwdActivity.class);
        intent.putExtra(KEY_ACTION_TYPE, actionType);
        intent.putExtra(KEY_ACCOUNT_TYPE, accountType);
        intent.putExtra(KEY_ACCOUNT, account);
        intent.putExtra(KEY_COUNTRY_CODE, countryCode);
        intent.putExtra(KEY_VERIFY_CODE, verifyCode);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_pwd;
    }


    @Override
    protected void getIntentData() {
        mActionType = mIntent.getStringExtra(KEY_ACTION_TYPE);
        // A missing account-type extra falls back to phone, so phone and country-code parameters
        // are sent.
        mAccountType = mIntent.getIntExtra(KEY_ACCOUNT_TYPE, ACCOUNT_PHONE);
        mAccount = mIntent.getStringExtra(KEY_ACCOUNT);
        mCountryCode = mIntent.getStringExtra(KEY_COUNTRY_CODE);
        mVerifyCode = mIntent.getStringExtra(KEY_VERIFY_CODE);
    }

    @Override
    protected void initView() {
        findView(R.id.page_title).setVisibility(View.GONE);
        findView(R.id.page_action).setVisibility(View.GONE);
        mEtPwd = findView(R.id.et_set_pwd);
        mCbPwdShow = findView(R.id.cb_set_pwd_show);
        mBtnOK = findView(R.id.btn_set_pwd);
        // Hidden success banner. loginSuccess shows it only when the action was registration.
        mRlRegisterSuccess = findView(R.id.ll_register_success);
    }

    @Override
    protected void initListener() {
        mCbPwdShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Moves the caret to the end of the text after the input type is switched between
                // visible and masked.
                mEtPwd.setSelection(mEtPwd.getText().toString().length());
            }
        });
        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays unclickable and shows the communicating label until a response
                // path calls setBtnClickable(true). This blocks duplicate submissions.
                setBtnClickable(false);
                if(VAL_ACTION_TYPE_REGISTER.equals(mActionType)) {
                    register();
                } else if(VAL_ACTION_TYPE_FIND_PWD.equals(mActionType)) {
                    updatePwd();
                }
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
                // The show-password box appears only once text exists. The button is enabled only
                // for lengths 6 to 20: for example, 5 characters disable it, 6 enable it, and 21
                // disable it again.
                mCbPwdShow.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                boolean enable = s.length()>=6 && s.length()<=20;
                mBtnOK.setEnabled(enable);
            }
        });
    }

    /**
     * Phone accounts post phone and country code, email accounts post email, and both add the
     * verification code and password. A 200 code hands the raw response to SignHandler.onSignUp.
     * 951 and 952 toast an expired or wrong code, and 953 toasts an account-in-use message chosen
     * by account type. Every non-200 code, failure or error re-enables the button.
     */
    private void register() {
        mPwd = mEtPwd.getText().toString();

        String url = "";
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        if(mAccountType == ACCOUNT_PHONE) {
            url = "signup/register/phone";
            params.put("phone", mAccount);
            params.put("phoneCode", mCountryCode);
        } else if(mAccountType == ACCOUNT_EMAIL) {
            url = "signup/register/email";
            params.put("email", mAccount);
        }
        params.put("verifyCode", mVerifyCode);
        params.put("password", mPwd);
        RestClient.builder()
                .url(url)
                .loader(this)
                .params(params)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("SIGN_UP", response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getInteger("code");
                        if(code == 200) {
                            SignHandler.onSignUp(response, mISignListener);
                        } else if(code == 951) {
                            toast(R.string.verify_code_expire);
                            setBtnClickable(true);
                        } else if(code == 952) {
                            toast(R.string.verify_code_wrong);
                            setBtnClickable(true);
                        } else if(code == 953) {
                            if(mAccountType == ACCOUNT_PHONE) {
                                toast(R.string.note_phone_already_used);
                            } else if(mAccountType == ACCOUNT_EMAIL) {
                                toast(R.string.note_email_already_used);
                            }
                            setBtnClickable(true);
                        } else {
                            toastFail();
                            setBtnClickable(true);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        toastFail();
                        setBtnClickable(true);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        toastFail();
                        setBtnClickable(true);
                    }
                })
                .build()
                .post();
    }

    /**
     * Signs in with the same account and the password just submitted, adding a device id. There is
     * no loader here; a CustomProgress dialog is shown instead. A 200 code goes to
     * SignHandler.onSignIn, whose outcome returns through mISignListener. Any other code, failure
     * or error goes to loginFail.
     */
    private void login() {
        String url = "";
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        if(mAccountType == ACCOUNT_PHONE) {
            url = "signin/phone";
            params.put("phone", mAccount);
            params.put("phoneCode", mCountryCode);
        } else if(mAccountType == ACCOUNT_EMAIL) {
            url = "signin/email";
            params.put("email", mAccount);
        }
        params.put("password", mPwd);
        params.put("deviceId", DeviceUtil.getDeviceId(this));
        // Kept in a field because loginSuccess and loginFail cancel it, so both expect login to
        // have run first.
        mCustomProgress = CustomProgress.show(this, null, false, null);
        RestClient.builder()
                .url(url)
                .params(params)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("SIGN_IN", response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getInteger("code");
                        if(code == 200) {
                            SignHandler.onSignIn(response, mISignListener);
                        } else {
                            loginFail();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        loginFail();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        loginFail();
                    }
                })
                .build()
                .post();
    }

    /**
     * Shows the registration banner only for the register flow. It then opens MainActivity and
     * calls ActivityCollector.finishAll.
     */
    private void loginSuccess() {
        mCustomProgress.cancel();
        if(VAL_ACTION_TYPE_REGISTER.equals(mActionType)) {
            mRlRegisterSuccess.setVisibility(View.VISIBLE);
        }
        goToNewActivity(MainActivity.class);
        ActivityCollector.finishAll();
    }

    /**
     * Reached only after the account was created or the password changed, so the user is sent to
     * the login screen instead of back here.
     */
    private void loginFail() {
        mCustomProgress.cancel();
        goToNewActivity(LoginActivity.class);
        ActivityCollector.finishAll();
    }

    /**
     * Shared by both flows. Enabling restores the login label and disabling shows the
     * communicating label.
     */
    private void setBtnClickable(boolean clickable) {
        mBtnOK.setClickable(clickable);
        mBtnOK.setText(clickable ? R.string.login : R.string.communicating);
    }

    /**
     * Sends account, country code, verification code and the new password as separate parameters.
     * A 200 code goes straight to login, since no sign-up step is needed. 952 toasts a wrong code.
     * Other codes show a failure toast and re-enable the button.
     */
    private void updatePwd() {
        mPwd = mEtPwd.getText().toString();

        RestClient.builder()
                .url("signin/update/password")
                .loader(this)
                .params("account", mAccount)
                .params("phoneCode", mCountryCode)
                .params("verifyCode", mVerifyCode)
                .params("password", mPwd)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("FIND_PWD_UPDATE", response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getInteger("code");
                        if(code == 200) {
                            login();
                        } else if(code == 952) {
                            toast(R.string.verify_code_wrong);
                            setBtnClickable(true);
                        } else {
                            toastFail();
                            setBtnClickable(true);
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                toastFail();
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                toastFail();
            }
        })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        toastFail();
                        setBtnClickable(true);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        toastFail();
                        setBtnClickable(true);
                    }
                })
                .build()
                .post();
    }

    @Override
    public void onSignInSuccess() {
        loginSuccess();
    }

    @Override
    public void onSingInFail() {
        loginFail();
    }

    /**
     * Registration success chains directly into sign-in with the stored password.
     */
    @Override
    public void onSignUpSuccess() {
        login();
    }

    /**
     * Left empty because this screen never signs out.
     */
    @Override
    public void onSignOutSuccess() {

    }
}
