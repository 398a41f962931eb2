/*
 * Lets the user edit the account nickname; the screen is opened for a result with the current
 * nickname. The field starts filled with that name, and the save button is enabled only while the
 * field is not empty. Saving an unchanged name shows a notice instead of calling the server. A
 * changed name is posted together with the stored account token. On code 200 the new name is
 * returned to the caller under the same extra key and the screen closes; otherwise a failure toast
 * appears and the screen stays open.
 */
package com.mivorix.changehome.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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

public class ModifyNicknameActivity extends BaseActivity implements TextWatcher {

    private EditText mEtInput;
    private Button mBtnSave;

    private String mNickname;

    /**
     * The caller gets RESULT_OK with key_account_nickname for this requestCode only after a save
     * that the server accepts.
     */
    public static void actionStart(Activity activity, String nickname, int requestCode) {
        Intent intent = new Intent(activity, ModifyNicknameActivity.class);
        intent.putExtra("key_account_nickname", nickname);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_nickname;
    }

    @Override
    protected void getIntentData() {
        mNickname = mIntent.getStringExtra("key_account_nickname");
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.page_title)).setText(R.string.modify_nickname);
        findView(R.id.page_action).setVisibility(View.GONE);
        mEtInput = findView(R.id.et_modify_nickname);
        mBtnSave = findView(R.id.btn_modify_nickname);
        // The watcher is attached before setText, so filling in the field runs afterTextChanged
        // and sets the save button's first enabled state.
        mEtInput.addTextChangedListener(this);
        mEtInput.setText(mNickname);
        // Needs a non-null nickname extra, because its length is used to put the cursor at the
        // end.
        mEtInput.setSelection(mNickname.length());
    }

    @Override
    protected void initListener() {
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newNickname = mEtInput.getText().toString();
                // The comparison is exact, so adding only a trailing space counts as a change and
                // is sent.
                if (!newNickname.equals(mNickname)) {
                    saveNickname(newNickname);
                } else {
                    toast(R.string.note_nothing_changed);
                }
            }
        });
    }

    /**
     * nickName is final so the success callback can put it in the result intent.
     */
    private void saveNickname(final String nickName) {
        RestClient.builder()
                .url("user/nickname/update")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("nickname", nickName)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("ACCOUNT_NICKNAME_MODIFY", response);
                        JSONObject resultObject = JSON.parseObject(response);
                        int code = resultObject.getInteger("code");
                        // Only code 200 sends a result back; any other code, like a transport
                        // failure, just shows a toast and keeps the screen open.
                        if (code == 200) {
                            toastSuccess();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("key_account_nickname", nickName);
                            setResult(RESULT_OK, returnIntent);
                            finish();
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
                .build().post();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only emptiness is checked, so a name made only of spaces still enables saving.
        mBtnSave.setEnabled(s.length() != 0);
    }
}
