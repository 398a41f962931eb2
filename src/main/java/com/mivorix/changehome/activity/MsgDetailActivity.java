/*
 * Shows one message passed in through intent extras and lets the user accept or reject it as a
 * home invitation. getIntentData copies the extras into fields, and initView fills the title, date
 * and body from them; the agree and refuse buttons stay visible only when the passed status is 0.
 * On load, initData fetches the message detail and, when that returns 200, marks the message read,
 * which then calls requestMsgUnreadCount. Agree and refuse post to separate invite endpoints with
 * the message id and close the page on success.
 */
package com.mivorix.changehome.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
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

/**
 * @description：消息详情
 */

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvTitle;
    private TextView mTvDate;
    private TextView mTvContent;
    private Button mBtnAgree;
    private Button mBtnRefuse;

    /**
     * Copied from the intent extras; mMsgId is sent as the id in every request this page makes.
     */
    private String mMsgId;
    private String mMsgTitle;
    private String mMsgDate;
    private String mMsgContent;
    /**
     * Defaults to -1 when the extra is missing, which hides the buttons just like any status other
     * than 0.
     */
    private int mMsgStatus;

    /**
     * 启动消息详情页面
     */
    public static void actionStart(Context context, String msgId, String msgTitle, String msgDate,
                                   String msgContent, int msgStatus) {
        // The extra keys written here must match the ones read back in getIntentData.
        Intent intent = new Intent(context, MsgDetailActivity.class);
        intent.putExtra("key_message_id", msgId);
        intent.putExtra("key_message_title", msgTitle);
        intent.putExtra("key_message_date", msgDate);
        intent.putExtra("key_message_content", msgContent);
        intent.putExtra("key_message_status", msgStatus);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_detail;
    }

    @Override
    protected void getIntentData() {
        mMsgId = mIntent.getStringExtra("key_message_id");
        mMsgTitle = mIntent.getStringExtra("key_message_title");
        mMsgDate = mIntent.getStringExtra("key_message_date");
        mMsgContent = mIntent.getStringExtra("key_message_content");
        mMsgStatus = mIntent.getIntExtra("key_message_status", -1);
    }

    @Override
    protected void initView() {
        // 初始化标题栏
        ((TextView) findView(R.id.page_title)).setText(R.string.msg_detail);
        findView(R.id.page_action).setVisibility(View.GONE);
        // 取到控件并初始化
        mTvTitle = findView(R.id.tv_msg_detail_title);
        mTvDate = findView(R.id.tv_msg_detail_date);
        mTvContent = findView(R.id.tv_msg_detail_content);
        mBtnAgree = findView(R.id.btn_msg_detail_agree);
        mBtnRefuse = findView(R.id.btn_msg_detail_refuse);

        // initUI reads the fields set in getIntentData, so those extras must already be loaded
        // when the views are filled.
        initUI();
    }


    /**
     * 初始化消息详情
     */
    private void initUI() {
        // A blank title falls back to the placeholder string, while date and content are shown
        // exactly as passed, with no fallback.
        mTvTitle.setText(StringUtil.isBlank(mMsgTitle) ?
                getString(R.string.content_null) : mMsgTitle);
        mTvDate.setText(mMsgDate);
        mTvContent.setText(mMsgContent);
        // Only status 0 keeps the buttons; for example status 1, or the default -1, hides both.
        if (mMsgStatus != 0) {
            mBtnAgree.setVisibility(View.GONE);
            mBtnRefuse.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        mBtnAgree.setOnClickListener(this);
        mBtnRefuse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_msg_detail_agree:
                joinSmartHome(true);
                break;
            case R.id.btn_msg_detail_refuse:
                joinSmartHome(false);
                break;
            default:
                break;
        }
    }

    /**
     * 同意或拒绝加入家庭的邀请
     */
    private void joinSmartHome(boolean isAgree) {
        // Both choices share one request and differ only in endpoint, with the message id
        // identifying the invitation.
        RestClient.builder()
                .url(isAgree ? "message/mivorix_home/invite/agree" : "message/mivorix_home/invite/reject")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("id", mMsgId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("MESSAGE_JOIN_SMART_HOME " + isAgree, response);
                        JSONObject result = JSON.parseObject(response);
                        int code = result.getInteger("code");
                        // 200 closes the page; 951 and 952 map to the "need not confirm" and
                        // "already confirmed" notes; any other code, a failure or an error shows
                        // the generic failure toast.
                        if (code == 200) {
                            toastSuccess();
                            // 结束当前页面
                            finish();
                        } else if (code == 951) {
                            toast(R.string.note_msg_neednot_confirm);
                        } else if (code == 952) {
                            toast(R.string.note_msg_already_confirm);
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
                .post();
    }

    @Override
    protected void initData() {
        // 设置消息为已读状态
        requestMsgDetail();
    }

    /**
     * 获取消息详情（只为将消息标记为已读）
     */
    private void requestMsgDetail() {
        // Fetched with GET only so the read mark can follow; the body is logged but not displayed,
        // and a non-200 reply ends the chain silently because no failure or error handler is set.
        RestClient.builder()
                .url("message/detail")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("id", mMsgId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("MSG_ITEM_DETAIL", response);
                        JSONObject result = JSON.parseObject(response);
                        int code = result.getInteger("code");
                        if (code == 200) {
                            // 设置消息为已读
                            markMsgAsRead();
                        }
                    }
                })
                .build()
                .get();
    }

    /**
     * 将消息标记为已读
     */
    protected void markMsgAsRead() {
        // Posted without a loader; the success reply is logged and requestMsgUnreadCount, which is
        // not defined in this class, is called without checking the reply's code.
        RestClient.builder()
                .url("message/read")
                .params("token", PeachPreference.getAccountToken())
                .params("id", mMsgId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("MSG_MARK_AS_READ", response);
                        // 更新未读消息提示
                        requestMsgUnreadCount();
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
                .post();
    }
}
