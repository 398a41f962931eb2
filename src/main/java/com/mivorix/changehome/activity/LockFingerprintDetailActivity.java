/*
 * Shows one lock fingerprint's alias, creation date and forced flag, all taken from launch extras,
 * and lets the user change the alias or the forced flag on the server. Only admins see the forced
 * switch. Toggling it calls "lock/fingerprint/forced/switch", and Save sends a non-blank alias to
 * "lock/fingerprint/alias/update"; a code 200 from either request closes the screen. mIsForced
 * keeps the launch value and is never updated here: every failed toggle sets the switch back to
 * it, and the listener's equality check keeps that reset from sending a second request.
 */
package com.mivorix.changehome.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;
import com.mivorix.changehome.util.string.StringUtil;

public class LockFingerprintDetailActivity extends BaseActivity {

    private String mFingerprintId;
    private String mAlias;
    private String mCreateDate;
    /**
     * Controls only whether the forced row is visible; alias editing is offered to everyone, and
     * the server's 951/952 codes handle permission.
     */
    private boolean mIsAdmin;
    /**
     * Launch-time forced state. It acts as the server value the switch is restored to after a
     * failed toggle.
     */
    private boolean mIsForced;

    private EditText mEtAlias;
    private LinearLayout mLlForced;
    private Switch mSwitch;
    private TextView mTvCreateDate;
    private Button mBtnSave;

    /**
     * createDate arrives already formatted and is shown exactly as given.
     */
    public static void actionStart(Context context, boolean isAdmin, String fingerprintId, String alias,
                                   String createDate, boolean isForced) {
        Intent intent = new Intent(context, LockFingerprintDetailActivity.class);
        intent.putExtra("key_account_device_admin", isAdmin);
        intent.putExtra("key_fingerprint_id", fingerprintId);
        intent.putExtra("key_fingerprint_alias", alias);
        intent.putExtra("key_fingerprint_create_date", createDate);
        intent.putExtra("key_fingerprint_forced", isForced);
        context.startActivity(intent);
    }

    @Override
    protected void getIntentData() {
        mFingerprintId = mIntent.getStringExtra("key_fingerprint_id");
        mAlias = mIntent.getStringExtra("key_fingerprint_alias");
        mCreateDate = mIntent.getStringExtra("key_fingerprint_create_date");
        mIsAdmin = mIntent.getBooleanExtra("key_account_device_admin", false);
        mIsForced = mIntent.getBooleanExtra("key_fingerprint_forced", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_fingerprint_detail;
    }

    @Override
    protected void initView() {
        TextView pageTitle = findView(R.id.page_title);
        pageTitle.setText(R.string.fingerprint_detail);
        View pageAction = findView(R.id.page_action);
        pageAction.setVisibility(View.GONE);

        mEtAlias = findView(R.id.et_lock_fingerprint_detail_alias);
        mLlForced = findView(R.id.ll_lock_fingerprint_detail_forced);
        mSwitch = findView(R.id.switch_lock_fingerprint_detail_forced);
        mTvCreateDate = findView(R.id.tv_lock_fingerprint_detail_create_date);
        mBtnSave = findView(R.id.btn_lock_fingerprint_detail_save);

        // A blank alias leaves the field empty; otherwise the cursor is placed after the last
        // character.
        if (!StringUtil.isBlank(mAlias)) {
            mEtAlias.setText(mAlias);
            mEtAlias.setSelection(mAlias.length());
        }

        // GONE removes the whole forced row, switch included, for non-admins.
        mLlForced.setVisibility(mIsAdmin ? View.VISIBLE : View.GONE);
        // Even if a change listener were already attached, this would send nothing, because the
        // value equals mIsForced.
        mSwitch.setChecked(mIsForced);
        mTvCreateDate.setText(mCreateDate);
    }

    @Override
    protected void initListener() {
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Set back to the server's state after a failure: nothing to send.
                if (isChecked == mIsForced) {
                    return;
                }
                // Blocks further taps until a response arrives; each callback of
                // switchForceFingerprint makes the switch clickable again.
                mSwitch.setClickable(false);
                switchForceFingerprint(isChecked);
            }
        });
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The alias is sent as typed, including any leading or trailing spaces, once
                // StringUtil.isBlank rejects it as not blank.
                String alias = mEtAlias.getText().toString();
                if (!StringUtil.isBlank(alias)) {
                    updateFingerprintAlias(alias);
                } else {
                    toast(R.string.input_name);
                }
            }
        });
    }

    private void updateFingerprintAlias(String alias) {
        RestClient.builder()
                .url("lock/fingerprint/alias/update")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("id", mFingerprintId)
                .params("alias", alias)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("LOCK_FINGERPRINT_ALIAS_UPDATE", response);
                        int code = JSON.parseObject(response).getInteger("code");
                        // On success the screen closes; 951 and 952 show permission notes, and
                        // every other result, including failure and error, shows the generic
                        // failure toast and keeps the screen open.
                        if (code == 200) {
                            toastSuccess();
                            finish();
                        } else if (code == 951) {
                            toast(R.string.note_only_admin_can_operate);
                        } else if (code == 952) {
                            toast(R.string.note_only_owner_can_operate);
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
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        toastFail();
                    }
                })
                .build()
                .get();
    }

    private void switchForceFingerprint(boolean isChecked) {
        RestClient.builder()
                .url("lock/fingerprint/forced/switch")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("id", mFingerprintId)
                .params("forced", isChecked + "")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Re-enabled before the response is checked, so every outcome of the
                        // success callback restores taps.
                        mSwitch.setClickable(true);
                        PeachLogger.d("LOCK_FINGERPRINT_FORCED_SWITCH", response);
                        int code = JSON.parseObject(response).getInteger("code");
                        if (code == 200) {
                            toastSuccess();
                            finish();
                        } else if (code == 951) {
                            toast(R.string.note_only_admin_can_operate);
                            // This reset fires the change listener, which returns early because
                            // the value now equals mIsForced. Only 951 has its own message here;
                            // 952 falls through to the generic failure branch.
                            mSwitch.setChecked(mIsForced);
                        } else {
                            toastFail();
                            mSwitch.setChecked(mIsForced);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Network failure and server error both restore clickability and roll the
                        // switch back, the same as a rejected response.
                        mSwitch.setClickable(true);
                        toastFail();
                        mSwitch.setChecked(mIsForced);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        mSwitch.setClickable(true);
                        toastFail();
                        mSwitch.setChecked(mIsForced);
                    }
                })
                .build()
                .get();
    }
}
