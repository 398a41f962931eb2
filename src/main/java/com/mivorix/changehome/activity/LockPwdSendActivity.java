/*
 * Lets the user share a lock password from one of three tabbed pages, one-time, permanent and
 * period, each a LockPwdSendFragment built with the same lock id and name. The send action in the
 * title bar asks whichever page is showing to open its share dialog, but only after that page
 * reports that a password was added. Otherwise a prompt asks the user to add one first.
 */
package com.mivorix.changehome.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.base.BasePagerAdapter;
import com.mivorix.changehome.fragment.LockPwdSendFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁密码分享界面
 */

public class LockPwdSendActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private BasePagerAdapter mAdapter;
    private List<Fragment> mFragmentList = new ArrayList<>();

    private String mLockId;
    private String mLockName;
    private TextView mTvSend;

    public static void actionStart(Context context,
                                   String lockId, String lockName) {
        Intent intent = new Intent(context, LockPwdSendActivity.class);
        intent.putExtra("key_lock_id", lockId);
        intent.putExtra("key_lock_name", lockName);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_pwd_send;
    }

    @Override
    protected void getIntentData() {
        mLockId = mIntent.getStringExtra("key_lock_id");
        mLockName = getIntent().getStringExtra("key_lock_name");
    }

    @Override
    protected void initView() {
        TextView title = findView(R.id.page_title);
        title.setText(R.string.pwd_send);
        mTvSend = findViewById(R.id.page_action);
        mTvSend.setText(R.string.send);

        mTabLayout = findViewById(R.id.tl_lock_send_pwd);
        mViewPager = findViewById(R.id.vp_lock_send_pwd);
        // Tabs are linked before the adapter exists; TabLayout picks up the pages and their titles
        // when initTab sets the adapter.
        mTabLayout.setupWithViewPager(mViewPager);
        initTab();
    }

    protected void initTab() {
        Resources resources = getResources();
        // Title order must match the fragment order below, because the title at index i labels the
        // fragment at index i.
        String[] tabTitle = new String[]{
                resources.getString(R.string.one_time),
                resources.getString(R.string.permanent),
                resources.getString(R.string.period)
        };

        // The index passed to each fragment matches the tab title at the same position.
        mFragmentList.add(LockPwdSendFragment.newInstance(0, mLockId, mLockName));
        mFragmentList.add(LockPwdSendFragment.newInstance(1, mLockId, mLockName));
        mFragmentList.add(LockPwdSendFragment.newInstance(2, mLockId, mLockName));

        mAdapter = new BasePagerAdapter(getSupportFragmentManager(), mFragmentList, tabTitle);
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        mTvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current pager index selects from mFragmentList, which holds the same
                // instances the adapter shows; the cast holds because all three entries are
                // LockPwdSendFragment.
                LockPwdSendFragment fragment = (LockPwdSendFragment) mFragmentList.get(mViewPager.getCurrentItem());
                if (fragment != null) {
                    if (fragment.isPwdAdded()) {
                        fragment.showShareDialog();
                    } else {
                        toast(R.string.note_add_pwd_first);
                    }
                }
            }
        });
    }

}
