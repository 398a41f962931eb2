/*
 * Help screen with two ways into feedback: the text opens the list of the user's past feedback and
 * the button opens the submission form. initView finds both views, and initListener points their
 * clicks at this activity's onClick.
 */
package com.mivorix.changehome.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnFeecback;
    private TextView mTvMyFeedback;

    @Override
    protected void initView() {
        ((TextView) findView(R.id.page_title)).setText(R.string.feedback);
        findView(R.id.page_action).setVisibility(View.GONE);

        mBtnFeecback = findView(R.id.btn_help_smart_lock_feedback);
        mTvMyFeedback = findView(R.id.tv_help_smart_lock_my_feedback);
    }

    @Override
    protected void initListener() {
        mBtnFeecback.setOnClickListener(this);
        mTvMyFeedback.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_smart_lock;
    }

    @Override
    public void onClick(View view) {
        // Both views share this one listener, so the view id decides the target screen; any other
        // id does nothing.
        switch (view.getId()) {
            case R.id.tv_help_smart_lock_my_feedback:
                goToNewActivity(FeedbackListActivity.class);
                break;
            case R.id.btn_help_smart_lock_feedback:
                goToNewActivity(FeedbackSubmitActivity.class);
                break;
        }
    }
}
