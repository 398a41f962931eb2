/*
 * Lists device types in a grid for help and feedback and opens the feedback form for the one
 * picked. The list holds a single smart-lock entry, and the adapter shares that list, so a clicked
 * position indexes straight into it.
 */
package com.mivorix.changehome.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.adapter.HelpFeedbackDeviceAdapter;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.entity.DeviceAction;
import com.mivorix.changehome.ui.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class HelpFeedbackActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private MyGridView mGridView;

    /**
     * The adapter receives this same list instance, so positions from grid clicks index it
     * directly.
     */
    private List<DeviceAction> mActions = new ArrayList<>();
    private HelpFeedbackDeviceAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_feedback;
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.page_title)).setText(R.string.help_and_feedback);
        findView(R.id.page_action).setVisibility(View.GONE);

        mActions.add(new DeviceAction(DeviceAction.DeviceType.SMART_LOCK, R.drawable.ic_smart_lock_small,
                R.string.smart_lock));

        mGridView = findView(R.id.gv_help_feedback_devices);
        mAdapter = new HelpFeedbackDeviceAdapter(this, mActions);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected void initListener() {

    }

    /**
     * Only SMART_LOCK leads anywhere; any other device type falls to the default case and does
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceAction action = mActions.get(position);
        switch (action.getDeviceType()) {
            case SMART_LOCK:
                goToNewActivity(FeedbackActivity.class);
                break;
            default:
        }
    }
}
