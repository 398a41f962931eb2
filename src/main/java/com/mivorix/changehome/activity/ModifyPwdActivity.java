/*
 * Lets a signed-in user change their password through a form of three password fields, each paired
 * with a checkbox that shows or hides its text. initView looks up the views that the listeners in
 * initListener then use, so it has to run first. Every edit re-runs checkBtnEnable, which keeps
 * the save button enabled only while all three fields hold at least six characters. Pressing save
 * runs checkForm and, if it passes, modifyPwd posts the old and new password with the stored
 * account token and closes the page on a 200 reply.
 */
package com.mivorix.changehome.activity;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;

/**
 * @description：修改密码
 */

public class ModifyPwdActivity extends BaseActivity {

    /**
     * Old, new and confirm password inputs; each one is paired with the checkbox declared below
     * that toggles whether its text is masked.
     */
    private EditText mEtOld;
    private EditText mEtNew;
    private EditText mEtConfirm;
    private CheckBox mCbOld;
    private CheckBox mCbNew;
    private CheckBox mCbConfirm;
    private Button mBtnSave;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    protected void initView() {
        // 初始化标题栏
        ((TextView) findView(R.id.page_title)).setText(R.string.modify_pwd);
        // The shared title bar's action view has no use on this page, so it is hidden.
        findView(R.id.page_action).setVisibility(View.GONE);
        // 初始化控件
        mEtOld = findView(R.id.et_modify_pwd_old);
        mEtNew = findView(R.id.et_modify_pwd_new);
        mEtConfirm = findView(R.id.et_modify_pwd_confirm);
        mCbOld = findView(R.id.cb_modify_pwd_old);
        mCbNew = findView(R.id.cb_modify_pwd_new);
        mCbConfirm = findView(R.id.cb_modify_pwd_confirm);
        mBtnSave = findView(R.id.btn_modify_pwd);
    }

    @Override
    protected void initListener() {
        // The button is enabled by checkBtnEnable once every field holds six or more characters;
        // its state before the first edit comes from the layout.
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkForm()) {
                    modifyPwd();
                }
            }
        });

        mEtOld.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The show/hide checkbox appears only once the field has text, and clearing the
                // field hides it again; the button state is then recomputed from all three
                // lengths, not just this one.
                mCbOld.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                checkBtnEnable();
            }
        });
        mCbOld.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 显示/隐藏旧密码
                if (isChecked) {
                    // Visible-password type shows the text; the else branch restores masking with
                    // the plain password variation.
                    mEtOld.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEtOld.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type moves the cursor, so it is put back at the end of the
                // existing text.
                mEtOld.setSelection(mEtOld.getText().toString().length());
            }
        });

        mEtNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same visibility and button rule as the old-password field.
                mCbNew.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                checkBtnEnable();
            }
        });
        mCbNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 显示/隐藏新密码
                if (isChecked) {
                    mEtNew.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEtNew.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Keeps the cursor at the end after the input type switch, as for the old-password
                // field.
                mEtNew.setSelection(mEtNew.getText().toString().length());
            }
        });

        mEtConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same visibility and button rule as the other two fields.
                mCbConfirm.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                checkBtnEnable();
            }
        });
        mCbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 显示/隐藏确认密码
                if (isChecked) {
                    mEtConfirm.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEtConfirm.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                mEtConfirm.setSelection(mEtConfirm.getText().toString().length());
            }
        });
    }

    /**
     * 验证表单
     *
     * @return true：表示验证通过
     */
    private boolean checkForm() {
        // The comparison is exact and case-sensitive with no trimming, so for example "abc123" and
        // "abc123 " count as different.
        if (!mEtNew.getText().toString().equals(mEtConfirm.getText().toString())) {
            toast(R.string.note_confirm_pwd);
            return false;
        }
        // A new password identical to the old one is rejected; no length check is needed here
        // because the button stays disabled below six characters.
        if (mEtNew.getText().toString().equals(mEtOld.getText().toString())) {
            toast(R.string.note_pwd_diff);
            return false;
        }
        return true;
    }

    /**
     * 修改密码
     */
    private void modifyPwd() {
        // Sends the current old and new texts with the stored account token, passing this activity
        // to loader.
        RestClient.builder()
                .url("user/password/modify")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("password", mEtOld.getText().toString())
                .params("newPassword", mEtNew.getText().toString())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("ACCOUNT_PWD_MODIFY", response);
                        JSONObject result = JSON.parseObject(response);
                        // The reply must carry a numeric code field, since it is unboxed into an
                        // int.
                        int code = result.getInteger("code");
                        // 200 means the change succeeded and the page closes; 952 is shown as an
                        // incorrect old password; any other code gets the generic failure toast.
                        if (code == 200) {
                            toastSuccess();
                            // 结束当前页面
                            finish();
                        } else if (code == 952) {
                            toast(R.string.note_pwd_incorrect);
                        } else {
                            toastFail();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // The failure callback shows the same generic toast as an unrecognised
                        // code.
                        toastFail();
                    }
                })
                .build()
                .post();
    }

    /**
     * 设置保存按钮是否可用
     */
    private void checkBtnEnable() {
        // Lengths are counted in Java chars: "abcde" (5) keeps the button disabled, while "abcdef"
        // (6) enables it only once the other two fields also reach six.
        int oldLen = mEtOld.getText().toString().length();
        int newLen = mEtNew.getText().toString().length();
        int confirmLen = mEtConfirm.getText().toString().length();
        mBtnSave.setEnabled(oldLen >= 6 && newLen >= 6 && confirmLen >= 6);
    }
}
