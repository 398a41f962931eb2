/*
 * Shows one feedback entry: its content, type, creation time and contact. actionStart passes every
 * field in the intent, so initView can show them at once through refreshUI. initData then fetches
 * the same entry by id and, on a code 200 response with data, overwrites the fields and redraws.
 * refreshUI is the one place that maps the fields to views, and both paths use it.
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
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.date.DateUtil;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;

public class FeedbackDetailActivity extends BaseActivity {
    
    /**
     * The id is the only field the server request needs; the other fields are first filled from
     * the intent and later replaced by server values.
     */
    private String mId;
    private String mContent;
    private long mCreateDate;
    private String mContact;
    private int mType;
    
    private TextView mTvContent;
    private TextView mTvType;
    private TextView mTvDate;
    private TextView mTvContact;

    public static void actionStart(Context context, String id, int type, String content, String contact, long createDate) {
        Intent intent = new Intent(context, FeedbackDetailActivity.class);
        intent.putExtra("key_feedback_id", id);
        intent.putExtra("key_feedback_type", type);
        intent.putExtra("key_feedback_content", content);
        intent.putExtra("key_feedback_contact", contact);
        intent.putExtra("key_feedback_create_date", createDate);
        context.startActivity(intent);
    }

    @Override
    protected void getIntentData() {
        mId = mIntent.getStringExtra("key_feedback_id");
        // A missing type defaults to 2, which refreshUI shows as a question.
        mType = mIntent.getIntExtra("key_feedback_type", 2);
        mContent = mIntent.getStringExtra("key_feedback_content");
        mContact = mIntent.getStringExtra("key_feedback_contact");
        // A missing creation time defaults to 0 and is formatted like any other value.
        mCreateDate = mIntent.getLongExtra("key_feedback_create_date", 0);
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.page_title)).setText(R.string.feedback_detail);
        findView(R.id.page_action).setVisibility(View.GONE);
    
        mTvContent = findView(R.id.tv_feedback_detail_content);
        mTvType = findView(R.id.tv_feedback_detail_type);
        mTvDate = findView(R.id.tv_feedback_detail_date);
        mTvContact = findView(R.id.tv_feedback_detail_contact);
        
        // Draws the intent values right away, before the server request made in initData returns.
        refreshUI();
    }
    
    private void refreshUI() {
        mTvContent.setText(mContent);
        // Formatted as year-month-day followed by hours and minutes.
        mTvDate.setText(DateUtil.getDateToString(mCreateDate, "yyyy-MM-dd HH:mm"));
        mTvContact.setText(mContact);
        // A type other than 0, 1 or 2 leaves the type view with whatever text it already had.
        switch (mType) {
            case 0:
                mTvType.setText(R.string.feedback_complaint);
                break;
            case 1:
                mTvType.setText(R.string.feedback_advice);
                break;
            case 2:
                mTvType.setText(R.string.feedback_question);
                break;
        }
    }

    @Override
    protected void initData() {
        requestFeedbackDetail();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_detail;
    }
    
    /**
     * Posts the token and id; only code 200 with non-null data updates the fields, otherwise the
     * intent values stay on screen.
     */
    private void requestFeedbackDetail() {
        RestClient.builder()
                .url("feedback/get")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("id", mId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("FEEDBACK_DETAIL", response);
                        JSONObject object = JSON.parseObject(response);
                        int code = object.getInteger("code");

                        if (code == 200) {
                            JSONObject data = object.getJSONObject("data");
                            if (data != null) {
                                mContent = data.getString("content");
                                mCreateDate = data.getLong("createDate");
                                mContact = data.getString("contact");
                                // All four fields are assigned before refreshUI runs, so the
                                // redraw shows the server's values together.
                                mType = data.getInteger("type");
                                refreshUI();
                            }
                        }
                    }
                })
                .build()
                .post();
    }
}
