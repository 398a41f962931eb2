/*
 * Shows one lock card's alias and creation date from the intent and lets the user rename it.
 * Saving a non-blank alias sends the token, card id and alias to lock/card/alias/update as a GET
 * request. Code 200 closes the screen, while 951 and 952 show the admin-only and owner-only notes.
 * Any other code, failure or error shows a failure toast.
 */
package com.mivorix.changehome.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;
import com.mivorix.changehome.util.string.StringUtil;

public class LockCardDetailActivity extends BaseActivity {
    private String mCardId;
    private String mAlias;
    private String mCreateDate;
    private EditText mEtAlias;
    private TextView mTvCreateDate;
    private Button mBtnSave;

    /**
     * cardId identifies the card in the update request; alias and createDate are only displayed.
     */
    public static void actionStart(Context context, String cardId, String alias, String createDate) {
        Intent intent = new Intent(context, LockCardDetailActivity.class);
        intent.putExtra("key_card_id",cardId);
        intent.putExtra("key_card_alias",alias);
        intent.putExtra("key_card_create_date",createDate);
        context.startActivity(intent);
    }

    @Override
    protected void getIntentData() {
        mCardId = mIntent.getStringExtra("key_card_id");
        mAlias = mIntent.getStringExtra("key_card_alias");
        mCreateDate = mIntent.getStringExtra("key_card_create_date");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_card_detail;
    }

    @Override
    protected void initView() {
        ((TextView)findView(R.id.page_title)).setText(R.string.card_detail);
        findView(R.id.page_action).setVisibility(View.GONE);
        mEtAlias = findView(R.id.et_lock_card_detail_alias);
        mTvCreateDate = findView(R.id.tv_lock_card_detail_create_date);
        mBtnSave = findView(R.id.btn_lock_card_detail_save);
        // A blank alias leaves the field empty instead of prefilling it.
        if (!StringUtil.isBlank(mAlias)) {
            mEtAlias.setText(mAlias);
            mEtAlias.setSelection(mAlias.length());
        }
        // The date string is shown exactly as passed, with no parsing or formatting.
        mTvCreateDate.setText(mCreateDate);
    }

    @Override
    protected void initListener() {
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alias = mEtAlias.getText().toString();
                // A blank alias is never sent; the user is asked to enter a name instead.
                if (!StringUtil.isBlank(alias)) {
                    updateCardAlias(alias);
                } else {
                    toast(R.string.input_name);
                }
            }
        });
    }

    private void updateCardAlias(String alias) {
        RestClient.builder()
                .url("lock/card/alias/update")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("id",mCardId)
                .params("alias",alias)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("LOCK_CARD_ALIAS_UPDATE",response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getInteger("code");
                        // Only 200 counts as success, and the screen closes without passing a
                        // result back.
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
}
