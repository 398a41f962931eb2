/*
 * Lets the user pick a feedback type, enter content and a contact, and post them with the account
 * token to the feedback/add endpoint. One onClick serves the page's type row and submit button as
 * well as the three option buttons of the bottom picker dialog built by showActionDialog. Picking
 * an option updates mType and the type label and closes the dialog. Submitting first checks that
 * content and contact are both non-blank. A 200 reply closes the screen, while any other code or a
 * failed request shows a failure toast.
 */
package com.mivorix.changehome.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.mivorix.changehome.util.string.StringUtil;

public class FeedbackSubmitActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mRlType;
    private TextView mTvType;
    private EditText mEtContent;
    private EditText mEtContact;
    private Button mBtnSubmit;
    // DIALOG
    private AlertDialog mDialog;
    // FLAG
    private int mType = 2;

    @Override
    protected void initView() {
        ((TextView) findView(R.id.page_title)).setText(R.string.submit_feedback);
        findView(R.id.page_action).setVisibility(View.GONE);
        // 初始化View
        mRlType = findView(R.id.rl_feedback_submit_type);
        mTvType = findView(R.id.tv_feedback_submit_type);
        mEtContent = findView(R.id.et_feedback_submit_content);
        mEtContact = findView(R.id.et_feedback_submit_contact);
        mBtnSubmit = findView(R.id.btn_feedback_submit);
    }

    @Override
    protected void initListener() {
        // Both page listeners go to this activity's onClick. The dialog buttons are wired
        // separately, each time the dialog is built.
        mRlType.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Handles ids from both the page and the picker dialog. The three select cases are reached
        // only through dialog buttons, so mDialog has been assigned whenever they run.
        switch (v.getId()) {
            case R.id.rl_feedback_submit_type:
                showActionDialog();
                break;
            // Option 0 maps to code 2, option 1 to code 1 and option 2 to code 0, so the button
            // order and the sent codes run in opposite directions.
            case R.id.btn_dialog_action_select_0:
                mType = 2;
                mTvType.setText(R.string.feedback_question);
                mDialog.cancel();
                break;
            case R.id.btn_dialog_action_select_1:
                mType = 1;
                mTvType.setText(R.string.feedback_advice);
                mDialog.cancel();
                break;
            case R.id.btn_dialog_action_select_2:
                mType = 0;
                mTvType.setText(R.string.feedback_complaint);
                mDialog.cancel();
                break;
            case R.id.btn_feedback_submit:
                // Content is checked first, so when both fields are blank only the content prompt
                // appears.
                if (StringUtil.isBlank(mEtContent.getText().toString())) {
                    toast(R.string.feedback_input_content);
                    return;
                }
                // The contact prompt asks for a phone number, but this check only rejects blank
                // text; any non-blank contact passes.
                if (StringUtil.isBlank(mEtContact.getText().toString())) {
                    toast(R.string.input_phone);
                    return;
                }
                submitFeedback();
                break;
        }
    }

    private void submitFeedback() {
        RestClient.builder()
                .url("feedback/add")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("type", mType)
                .params("content", mEtContent.getText().toString())
                .params("contact", mEtContact.getText().toString())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("FEEDBACK_SUBMIT", response);
                        JSONObject res = JSON.parseObject(response);
                        int resCode = res.getInteger("code");
                        // On any code other than 200 the screen stays open with its inputs, so the
                        // user can send again.
                        if (resCode == 200) {
                            toastSuccess();
                            finish();
                        } else {
                            toastFail();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // A failed request gets the same toast as a non-200 reply.
                        toastFail();
                    }
                })
                .build()
                .post();
    }

    /**
     * 选择反馈类型弹框
     */
    private void showActionDialog() {
        // A new dialog is built on every tap of the type row, and mDialog always points to the
        // latest one.
        mDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown first and its window is then filled with the picker layout, so the
        // buttons below are looked up on that window rather than on the activity.
        mDialog.show();
        Window window = mDialog.getWindow();
        // With no window nothing is set up, and the dialog has no picker buttons to choose from.
        if (window != null) {
            window.setContentView(R.layout.dialog_action_select);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.anim_panel_up_from_bottom);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 修改属性
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning flags outright leaves only the dim flag set; with dimAmount 0.5 the page
            // behind is dimmed halfway.
            attr.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            attr.dimAmount = 0.5f;
            window.setAttributes(attr);
            // 按钮
            AppCompatButton btn0 = window.findViewById(R.id.btn_dialog_action_select_0);
            AppCompatButton btn1 = window.findViewById(R.id.btn_dialog_action_select_1);
            AppCompatButton btn2 = window.findViewById(R.id.btn_dialog_action_select_2);
            // The layout's cancel button is hidden, so choosing an option is the only in-layout
            // way to close the picker.
            window.findViewById(R.id.btn_dialog_action_cancel).setVisibility(View.GONE);
            btn0.setText(R.string.feedback_question);
            btn1.setText(R.string.feedback_advice);
            btn2.setText(R.string.feedback_complaint);
            // All three options share the activity's onClick, which tells them apart by view id.
            btn0.setOnClickListener(this);
            btn1.setOnClickListener(this);
            btn2.setOnClickListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_submit;
    }
}
