/*
 * Lets the signed-in user bind either a phone number or an email address, with the mode taken from
 * the launching intent's "key_account_type" extra and defaulting to phone. initView reads
 * mBindType, so getIntentData must have set it first; the mode then picks the views shown, the
 * request URLs and parameters, and the messages for each server code. The user requests a code,
 * which on success starts a countdown that keeps the code link disabled, then submits the account,
 * code and stored token. A 200 reply returns the bound account to the caller and finishes; any
 * edit re-runs checkBtnEnable to enable the bind button.
 */
package com.mivorix.changehome.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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
import com.mivorix.changehome.util.storage.PeachPreference;
import com.mivorix.changehome.util.string.StringUtil;
import com.mivorix.changehome.util.timer.BaseCountDownTimer;
import com.mivorix.changehome.util.timer.ITimerListener;

import java.text.MessageFormat;
import java.util.WeakHashMap;

/**
 * 手机/邮箱账号绑定
 */
public class AccountBindActivity extends BaseActivity implements View.OnClickListener,
        ITimerListener,
        TextWatcher {

    /**
     * Row holding the country code picker; it is shown only in phone mode.
     */
    private LinearLayout               mLlCcp;
    private CountryCodePicker          mCountryCodePicker;
    private EditText                   mEtAccount;
    private EditText                   mEtCode;
    private TextView                   mTvGetCode;
    private Button                     mBtnBind;
    /**
     * Created by each successful code request and cleared in onDestroy; it stays null if no code
     * was ever sent.
     */
    private BaseCountDownTimer mTimer        = null;
    /**
     * Either Constant.ACCOUNT_TYPE_PHONE or Constant.ACCOUNT_TYPE_EMAIL is matched below; any
     * other value matches no branch in initView, the request methods or the checks.
     */
    private int                        mBindType;

    @Override
    protected void getIntentData() {
        // A missing extra falls back to phone mode.
        mBindType = mIntent.getIntExtra(
                "key_account_type",
                Constant.ACCOUNT_TYPE_PHONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_bind;
    }

    @Override
    protected void initView() {
        findView(R.id.page_action).setVisibility(View.GONE);

        mLlCcp = findView(R.id.ll_account_bind);
        mCountryCodePicker = findView(R.id.ccp_account_bind);
        mEtAccount = findView(R.id.et_account_bind_account);
        mEtCode = findView(R.id.et_account_bind_code);
        mTvGetCode = findView(R.id.tv_account_bind_get_code);
        mBtnBind = findView(R.id.btn_account_bind);

        if (mBindType == Constant.ACCOUNT_TYPE_PHONE) {
            ((TextView) findView(R.id.page_title)).setText(R.string.bind_phone);
            mLlCcp.setVisibility(View.VISIBLE);
            mEtAccount.setHint(R.string.input_phone);
            mEtAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Phone mode uses a numeric keyboard and caps input at 16 characters.
            mEtAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        } else if (mBindType == Constant.ACCOUNT_TYPE_EMAIL) {
            ((TextView) findView(R.id.page_title)).setText(R.string.bind_email);
            mLlCcp.setVisibility(View.GONE);
            mEtAccount.setHint(R.string.input_email);
            mEtAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // An empty filter array removes the 16-character cap, so a field set up for phone mode
            // and then switched no longer truncates email addresses.
            mEtAccount.setFilters(new InputFilter[]{});
        }
    }

    @Override
    protected void initListener() {
        mTvGetCode.setOnClickListener(this);
        mBtnBind.setOnClickListener(this);
        // Both fields share one watcher, so editing either one re-evaluates the bind button.
        mEtAccount.addTextChangedListener(this);
        mEtCode.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_account_bind_get_code:
                // Requesting a code needs only a valid account, not a code, so checkCodeForm is
                // used here rather than checkForm.
                if (checkCodeForm()) {
                    getVerifyCode();
                }
                break;
            case R.id.btn_account_bind:
                if (checkForm()) {
                    bindAccount();
                }
                break;
            default:
                break;
        }
    }

    private void getVerifyCode() {
        final String account = mEtAccount.getText().toString();
        final String code = mCountryCodePicker.getSelectedCountryCodeWithPlus();
        final WeakHashMap<String, Object> params = new WeakHashMap<>();
        String url = "";

        if (mBindType == Constant.ACCOUNT_TYPE_PHONE) {
            params.put("phone", account);
            // Only phone mode sends the country code; email mode sends the email alone.
            params.put("phoneCode", code);
            url = "signup/phone/code";
        } else if (mBindType == Constant.ACCOUNT_TYPE_EMAIL) {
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
                          final JSONObject responseObj = JSON.parseObject(response);
                          // Status comes from the "code" field of the JSON body; if the field is
                          // absent, getInteger yields null and unboxing it to int throws.
                          final int state = responseObj.getInteger("code");

                          if (state == 200) {
                              toast(R.string.verify_code_sent);
                              // The activity is the timer listener, so ticks land in onTimerTick,
                              // which disables the code link, and the end lands in onTimerFinish,
                              // which enables it again.
                              mTimer = new BaseCountDownTimer(60, AccountBindActivity.this);
                              mTimer.start();// 开始计时
                          } else if (state == 951) {// 账号已被占用
                              if (mBindType == Constant.ACCOUNT_TYPE_PHONE) {
                                  toast(R.string.note_phone_already_used);
                              } else if (mBindType == Constant.ACCOUNT_TYPE_EMAIL) {
                                  toast(R.string.note_email_already_used);
                              }
                          } else if (state == 910) {// 邮箱格式错误
                              // A 910 reply shows a message only in email mode; in phone mode it
                              // is ignored.
                              if (mBindType == Constant.ACCOUNT_TYPE_EMAIL) {
                                  toast(R.string.note_email_invalid);
                              }
                          } else {
                              // Any other status shows the generic failure toast.
                              toastFail();
                          }
                      }
                  })
                  .failure(new IFailure() {
                      @Override
                      public void onFailure() {
                          // Called when the request itself fails rather than returning a status.
                          toastFail();
                      }
                  })
                  .build()
                  .post();
    }

    private void bindAccount() {
        final String account = mEtAccount.getText().toString();
        final WeakHashMap<String, Object> params = new WeakHashMap<>();
        String url = "";

        if (mBindType == Constant.ACCOUNT_TYPE_PHONE) {
            params.put("phone", account);
            params.put("phoneCode", mCountryCodePicker.getSelectedCountryCodeWithPlus());
            url = "user/phone/bind";
        } else if (mBindType == Constant.ACCOUNT_TYPE_EMAIL) {
            params.put("email", account);
            url = "user/email/bind";
        }

        // The stored account token tells the server which account receives the new phone or email.
        params.put("token", PeachPreference.getAccountToken());
        // The code is sent exactly as typed, with no trimming.
        params.put("verifyCode", mEtCode.getText().toString());

        RestClient.builder()
                  .url(url)
                  .loader(this)
                  .params(params)
                  .success(new ISuccess() {
                      @Override
                      public void onSuccess(String response) {
                          PeachLogger.d("ACCOUNT_BIND", response);
                          final JSONObject responseObj = JSON.parseObject(response);
                          final int state = responseObj.getInteger("code");

                          if (state == 200) {
                              final Intent intent = new Intent();
                              // The caller receives the bound account under "key_account_bind"; in
                              // phone mode it also receives the country code without the plus
                              // under "key_account_phone_prefix".
                              intent.putExtra("key_account_bind", account);
                              if (mBindType == Constant.ACCOUNT_TYPE_PHONE) {
                                  intent.putExtra("key_account_phone_prefix", mCountryCodePicker.getSelectedCountryCode());
                              }
                              AccountBindActivity.this.setResult(RESULT_OK, intent);
                              // The screen closes only on 200; every other status leaves it open
                              // so the user can retry.
                              AccountBindActivity.this.finish();
                          } else if (state == 951) {
                              // On the bind endpoint 951 means the code expired, 952 means it is
                              // wrong, and 953 means the account is already in use.
                              AccountBindActivity.this.toast(R.string.verify_code_expire);
                          } else if (state == 952) {
                              AccountBindActivity.this.toast(R.string.verify_code_wrong);
                          } else if (state == 953) {// 账号已被占用
                              if (mBindType == Constant.ACCOUNT_TYPE_PHONE) {
                                  toast(R.string.note_phone_already_used);
                              } else if (mBindType == Constant.ACCOUNT_TYPE_EMAIL) {
                                  toast(R.string.note_email_already_used);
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

    private boolean checkCodeForm() {
        final String mEtAccountText = mEtAccount.getText().toString();

        // A phone number is only checked for being non-blank, while an email must pass
        // StringUtil.isEmail.
        if (mBindType == Constant.ACCOUNT_TYPE_PHONE
                && StringUtil.isBlank(mEtAccountText)) {
            toast(R.string.input_phone);
            return false;
        }
        if (mBindType == Constant.ACCOUNT_TYPE_EMAIL
                && (!StringUtil.isEmail(mEtAccountText))) {
            toast(R.string.note_email_invalid);
            return false;
        }

        return true;
    }

    /**
     * In phone mode only the code is checked here, because a blank account already disables the
     * bind button through checkBtnEnable. In email mode the address format is checked before the
     * code, so an invalid address is reported first.
     */
    private boolean checkForm() {

        final String mEtAccountText = mEtAccount.getText().toString();
        final String mEtCodeText = mEtCode.getText().toString();

        if (mBindType == Constant.ACCOUNT_TYPE_PHONE &&
                StringUtil.isBlank(mEtCodeText)) {
            toast(R.string.verify_code_wrong);
            return false;
        } else if (mBindType == Constant.ACCOUNT_TYPE_EMAIL) {
            if (!StringUtil.isEmail(mEtAccountText)) {
                toast(R.string.note_email_invalid);
                return false;
            } else if (StringUtil.isBlank(mEtCodeText)) {
                toast(R.string.verify_code_wrong);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mTimer is null when no code was ever requested, so the check avoids cancelling a timer
        // that does not exist.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    // ITimerListener start
    @Override
    public void onTimerTick(long millisUntilFinished) {
        // Disabling the link on every tick keeps a second code request from starting while the
        // countdown runs.
        mTvGetCode.setEnabled(false);
        // MessageFormat applies locale number grouping, so a value of 1000 would display as "1,000
        // s" in an English locale.
        mTvGetCode.setText(MessageFormat.format("{0} s", millisUntilFinished));
    }

    @Override
    public void onTimerFinish() {
        mTvGetCode.setEnabled(true);
        // Restores the original link text once the countdown ends.
        mTvGetCode.setText(getString(R.string.get_verify_code));
    }
    // ITimerListener end

    // TextWatcher start
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the final text matters, so the two other watcher callbacks stay empty.
        checkBtnEnable();
    }
    // TextWatcher end

    private void checkBtnEnable() {
        final String mEtAccountText = mEtAccount.getText().toString();
        final String mEtCodeText = mEtCode.getText().toString();

        // Starts enabled and is turned off if either field is blank.
        boolean enable = true;
        if (StringUtil.isBlank(mEtAccountText) || StringUtil.isBlank(mEtCodeText)) {
            enable = false;
        }

        mBtnBind.setEnabled(enable);
    }
}
