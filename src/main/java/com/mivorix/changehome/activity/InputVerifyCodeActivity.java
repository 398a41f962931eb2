/*
 * Screen where the user types a verification code that was sent to a phone or email, either during
 * sign-up or when recovering a password; the action type extra decides which pair of endpoints is
 * used. actionStart packs the four extras that getIntentData reads back. On open it shows where
 * the code was sent and starts the resend countdown, which keeps the resend link disabled while it
 * ticks and re-enables it when it finishes. Resending clears the field and requests a new code,
 * and a successful request restarts the countdown. A completed code is checked with the server: a
 * confirmed code goes to SetPwdActivity together with the account data, and otherwise the field is
 * cleared and an error is shown.
 */
package com.mivorix.changehome.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.constant.Constant;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.ui.verifycode.VerifyAction;
import com.mivorix.changehome.ui.verifycode.VerifyCodeEditText;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.timer.BaseCountDownTimer;
import com.mivorix.changehome.util.timer.ITimerListener;

import java.util.WeakHashMap;

public class InputVerifyCodeActivity extends BaseActivity implements ITimerListener {

    /**
     * Only "val_action_type_register" and "val_action_type_find_pwd" trigger requests; any other
     * value makes resend and code completion send nothing.
     */
    private String mActionType;
    /**
     * Defaults to ACCOUNT_TYPE_PHONE when the extra is absent.
     */
    private int mAccountType;
    private String mAccount;
    private String mCountryCode;
    private VerifyCodeEditText mEtVerifyCode;
    private TextView mTvCodeError;
    private TextView mTvSent;
    private TextView mTvAccount;
    private TextView mTvSendAgain;
    /**
     * Created by startTimer and cancelled in onDestroy; this activity receives its tick and finish
     * callbacks.
     */
    private BaseCountDownTimer mTimer = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_verify_code;
    }

    /**
     * The extra keys here must match the ones read in getIntentData.
     */
    public static void actionStart(Context context, String actionType, int accountType, String account, String countryCode) {
        Intent intent = new Intent(context, InputVerifyCodeActivity.class);
        intent.putExtra("key_action_type", actionType);
        intent.putExtra("key_account_type", accountType);
        intent.putExtra("key_account", account);
        intent.putExtra("key_country_code", countryCode);
        context.startActivity(intent);
    }

    @Override
    protected void getIntentData() {
        mActionType = mIntent.getStringExtra("key_action_type");
        mAccountType = mIntent.getIntExtra("key_account_type", Constant.ACCOUNT_TYPE_PHONE);
        mAccount = mIntent.getStringExtra("key_account");
        mCountryCode = mIntent.getStringExtra("key_country_code");
    }

    @Override
    protected void initView() {
        findView(R.id.page_title).setVisibility(View.GONE);
        findView(R.id.page_action).setVisibility(View.GONE);

        mEtVerifyCode = findView(R.id.et_verify_code);
        mTvCodeError = findView(R.id.tv_verify_code_error);
        mTvSent = findView(R.id.tv_verify_code_sent);
        mTvAccount = findView(R.id.tv_verify_code_account);
        mTvSendAgain = findView(R.id.tv_verify_code_send_again);

        // An account type that is neither phone nor email keeps the layout's default text.
        if (mAccountType == Constant.ACCOUNT_TYPE_PHONE) {
            mTvSent.setText(R.string.verify_code_sent_phone);
        } else if (mAccountType == Constant.ACCOUNT_TYPE_EMAIL) {
            mTvSent.setText(R.string.verify_code_sent_email);
        }
        mTvAccount.setText(String.format(getResources().getString(R.string.verify_code_account), mAccount));

        startTimer();
    }

    private void startTimer() {
        // A new timer is built on every call, both at screen open and after each successful
        // resend, so the countdown restarts from the beginning.
        mTimer = new BaseCountDownTimer(60, this);
        mTimer.start();
    }

    @Override
    protected void initListener() {
        mTvSendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old code and error are cleared before requesting, so a late reply is not
                // shown next to stale input.
                mEtVerifyCode.setText("");
                mTvCodeError.setVisibility(View.INVISIBLE);
                if ("val_action_type_register".equals(mActionType)) {
                    getRegisterVerifyCode();
                } else if ("val_action_type_find_pwd".equals(mActionType)) {
                    getFindPwdVerifyCode();
                }
            }
        });

        mEtVerifyCode.setOnVerifyCodeChangedListener(new VerifyAction.OnVerifyCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {
                // Any edit after a failed attempt hides the error message again.
                mTvCodeError.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onInputCompleted(CharSequence s) {
                // Validation is sent as soon as the view reports the input complete; there is no
                // separate submit button.
                if ("val_action_type_register".equals(mActionType)) {
                    validateRegisterVerifyCode(s.toString());
                } else if ("val_action_type_find_pwd".equals(mActionType)) {
                    validateFindPwdVerifyCode(s.toString());
                }
            }
        });
    }

    /**
     * For phone accounts it sends phone and phoneCode, and for email accounts only email. In the
     * response, 200 restarts the countdown and 951 shows the "already used" message for the
     * account type. 910 shows a message only for email, so a phone account receiving 910 sees
     * nothing.
     */
    private void getRegisterVerifyCode() {
        String url = "";
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        if (mAccountType == Constant.ACCOUNT_TYPE_PHONE) {
            url = "signup/phone/code";
            params.put("phone", mAccount);
            params.put("phoneCode", mCountryCode);
        } else if (mAccountType == Constant.ACCOUNT_TYPE_EMAIL) {
            url = "signup/email/code";
            params.put("email", mAccount);
        }
        RestClient.builder()
                .url(url)
                .loader(this)
                .params(params)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("SIGN_UP_VERIFY_CODE_GET", response);
                        int code = JSON.parseObject(response).getInteger("code");
                        if (code == 200) {
                            startTimer();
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
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                toastFail();
            }
        }).build().post();
    }

    /**
     * The typed code is sent with the same account fields used to request it. With 200, the
     * boolean "data" decides between moving on and showing "wrong"; 951 shows "expired"; every
     * other code shows "wrong".
     */
    private void validateRegisterVerifyCode(String verifyCode) {
        String url = "";
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        if (mAccountType == Constant.ACCOUNT_TYPE_PHONE) {
            url = "signup/phone/code/verify";
            params.put("phone", mAccount);
            params.put("phoneCode", mCountryCode);
        } else if (mAccountType == Constant.ACCOUNT_TYPE_EMAIL) {
            url = "signup/email/code/verify";
            params.put("email", mAccount);
        }
        params.put("verifyCode", verifyCode);
        RestClient.builder()
                .url(url)
                .loader(this)
                .params(params)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("SIGN_UP_VERIFY_CODE_VALIDATE", response);
                        JSONObject json = JSON.parseObject(response);
                        int code = json.getInteger("code");
                        if (code == 200) {
                            boolean verify = json.getBoolean("data");
                            if (verify) {
                                // The verified code is passed on so that SetPwdActivity receives
                                // it along with the account data.
                                SetPwdActivity.actionStart(InputVerifyCodeActivity.this, mActionType, mAccountType, mAccount, mCountryCode, verifyCode);
                            } else {
                                verifyCodeInvalid(1);
                            }
                        } else if (code == 951) {
                            verifyCodeInvalid(2);
                        } else {
                            verifyCodeInvalid(1);
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                toastFail();
            }
        }).build().post();
    }

    private void getFindPwdVerifyCode() {
        // Unlike sign-up, it sends the account in a single "account" field whatever its type,
        // always together with phoneCode. A 910 reply means the account is not registered.
        RestClient.builder()
                .url("signin/forgot/password/code")
                .loader(this)
                .params("account", mAccount)
                .params("phoneCode", mCountryCode)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("FIND_PWD_VERIFY_CODE_GET", response);
                        int code = JSON.parseObject(response).getInteger("code");
                        if (code == 200) {
                            startTimer();
                        } else if (code == 910) {
                            toast(R.string.note_account_not_register);
                        } else {
                            toastFail();
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                toastFail();
            }
        }).build().post();
    }

    private void validateFindPwdVerifyCode(String verifyCode) {
        // Its responses are handled the same way as in validateRegisterVerifyCode, and a confirmed
        // code goes to the same SetPwdActivity step.
        RestClient.builder()
                .url("signin/forgot/password/code/verify")
                .loader(this)
                .params("account", mAccount)
                .params("phoneCode", mCountryCode)
                .params("verifyCode", verifyCode)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("FIND_PWD_VERIFY_CODE_VALIDATE", response);
                        JSONObject json = JSON.parseObject(response);
                        int code = json.getInteger("code");
                        if (code == 200) {
                            boolean verify = json.getBoolean("data");
                            if (verify) {
                                SetPwdActivity.actionStart(InputVerifyCodeActivity.this, mActionType, mAccountType, mAccount, mCountryCode, verifyCode);
                            } else {
                                verifyCodeInvalid(1);
                            }
                        } else if (code == 951) {
                            verifyCodeInvalid(2);
                        } else {
                            verifyCodeInvalid(1);
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                toastFail();
            }
        }).build().post();
    }

    // type 1: wrong code, type 2: expired code
    private void verifyCodeInvalid(int type) {
        // The field is cleared before the error is shown, so if clearing fires onVerCodeChanged,
        // which hides the error, that happens first. A type other than 1 or 2 keeps the previous
        // error text.
        mEtVerifyCode.setText("");
        mTvCodeError.setVisibility(View.VISIBLE);
        if (type == 1) {
            mTvCodeError.setText(R.string.verify_code_wrong);
        } else if (type == 2) {
            mTvCodeError.setText(R.string.verify_code_expire);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating views after the activity is gone, and the null
        // check covers a timer that was never started.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onTimerTick(long remainTime) {
        // The link is disabled on every tick and shows remainTime exactly as the timer delivers
        // it, formatted into the resource string.
        mTvSendAgain.setEnabled(false);
        mTvSendAgain.setText(String.format(getResources().getString(R.string.verify_code_timer_send_again), remainTime));
    }

    @Override
    public void onTimerFinish() {
        // Re-enables resending and puts back the plain label in place of the countdown text.
        mTvSendAgain.setEnabled(true);
        mTvSendAgain.setText(R.string.verify_code_send_again);
    }
}
