/*
 * Hosts a two-page message screen: a ViewPager holding one MsgListFragment for notifications and
 * one for alerts, with a TabLayout bound to it and two tappable header labels, each with an
 * underline view. initView finds the views, colours the header for the first page, then builds
 * both child pages and the adapter. initListener wires taps, swipes and the title-bar clear
 * action. Tapping a label and swiping a page both go through changeTab, which keeps the label
 * colours and the shown page in step. The clear action works on whichever page is shown, and the
 * child pages show or hide it through the public mTvClear field.
 */
package com.mivorix.changehome.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseFragment;
import com.mivorix.changehome.base.BasePagerAdapter;
import com.mivorix.changehome.util.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class MainMsgFragment extends BaseFragment implements View.OnClickListener{
    /**
     * The tab constants double as ViewPager page indices, so 0 must stay the notification page and
     * 1 the alert page, in the order initTab adds them.
     */
    public static final int TAB_NOTIIFICATION = 0;
    public static final int TAB_ALERT = 1;

    /**
     * Holds the child pages in page order; initTab fills it once, and it is read by index using
     * the ViewPager's current item.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    private TextView mTvNotify, mTvAlert;
    private TextView mTvNotifyTab, mTvAlertTab;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private BasePagerAdapter mAdapter;
    /**
     * Public so each MsgListFragment can show or hide this shared title-bar action through
     * getParentFragment.
     */
    public TextView mTvClear;

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        // On becoming visible, only the page now shown is reloaded, without the refresh loader;
        // the cast relies on every entry being a MsgListFragment, as initTab adds.
        if (isVisible) {
            MsgListFragment msgListFragment = (MsgListFragment) mFragmentList.get(
                mViewPager.getCurrentItem());
            if (msgListFragment != null) {
                msgListFragment.requestMsgList(false);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_msg;
    }

    @Override
    protected void initView() {
        TextView pageTitle = findView(R.id.page_title);
        pageTitle.setText(R.string.nav_tab_msg);

        View pageBackView = findView(R.id.page_back);
        pageBackView.setVisibility(View.GONE);

        mTvClear = findView(R.id.page_action);
        mTvClear.setText(R.string.clear_all);

        // tabs
        mTvNotify = findView(R.id.tv_main_msg_notify);
        mTvAlert = findView(R.id.tv_main_msg_alert);
        mTvNotifyTab = findView(R.id.tv_main_msg_notify_tab);
        mTvAlertTab = findView(R.id.tv_main_msg_alert_tab);

        mTabLayout = findView(R.id.tl_main_msg);
        mViewPager = findView(R.id.vp_main_msg);

        mTabLayout.setupWithViewPager(mViewPager);

        // init UI
        changeTab(TAB_NOTIIFICATION);

        initTab();
    }

    @Override
    protected void initListener() {
        mTvClear.setOnClickListener(this);
        mTvNotify.setOnClickListener(this);
        mTvAlert.setOnClickListener(this);
        // a swiped page recolours the header as a tapped label does
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.tv_main_msg_notify:
                changeTab(TAB_NOTIIFICATION);
                break;
            case R.id.tv_main_msg_alert:
                changeTab(TAB_ALERT);
                break;

            case R.id.page_action:
                // Clear all applies to the page now shown: with messages it asks for confirmation
                // and only the OK button calls clearAllMsg; an empty list only shows a toast and
                // sends no request.
                final MsgListFragment fragment = (MsgListFragment) mFragmentList.get(
                    mViewPager.getCurrentItem());
                if (fragment != null) {
                    if (!fragment.mMsgList.isEmpty()) {
                        DialogUtil.showCommonDialog(getHoldingActivity(), null,
                            getString(R.string.note_clear_msg),
                            getString(R.string.ok),
                            getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    fragment.clearAllMsg();
                                }
                            }, null);
                    } else {
                        toast(R.string.note_no_data_in_list);
                    }
                } else {
                    toastFail();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Recolours the header and shows that page in the ViewPager. Any index other than
     * TAB_NOTIIFICATION or TAB_ALERT leaves all colours unchanged. The selected label and its
     * underline use text_blue; the other label is white and its underline transparent.
     */
    public void changeTab(int index) {
        Resources resources = getResources();
        int txtChecked = resources.getColor(R.color.text_blue);
        int txtUnchecked = resources.getColor(R.color.white);
        int bgChecked = resources.getColor(R.color.text_blue);
        int bgUnchecked = resources.getColor(R.color.transparent);

        switch (index) {
            case TAB_NOTIIFICATION:
                // update title
                mTvNotify.setTextColor(txtChecked);
                mTvAlert.setTextColor(txtUnchecked);

                // update selected of tab
                mTvNotifyTab.setBackgroundColor(bgChecked);
                mTvAlertTab.setBackgroundColor(bgUnchecked);
                break;

            case TAB_ALERT:
                // update title
                mTvNotify.setTextColor(txtUnchecked);
                mTvAlert.setTextColor(txtChecked);

                // update selected of tab
                mTvNotifyTab.setBackgroundColor(bgUnchecked);
                mTvAlertTab.setBackgroundColor(bgChecked);
                break;

            default:
                break;
        }
        // The page is switched even for an index other than the two known tabs, after the colour
        // switch has left the colours unchanged.
        mViewPager.setCurrentItem(index);
    }

    protected void initTab() {
        Resources resources = getResources();

        String[] titles = {resources.getString(R.string.notification), resources.getString(R.string.alert)};
        // Order matters: index 0 gets the notification type and index 1 the alert type, matching
        // TAB_NOTIIFICATION and TAB_ALERT; MsgListFragment compares these strings to pick its
        // request method and the broadcasts it reacts to.
        mFragmentList.add(MsgListFragment.newInstance("val_msg_type_notification"));
        mFragmentList.add(MsgListFragment.newInstance("val_msg_type_alert"));

        // The child fragment manager nests the pages in this fragment, which is what lets them
        // reach it through getParentFragment.
        mAdapter = new BasePagerAdapter(getChildFragmentManager(), mFragmentList, titles);
        mViewPager.setAdapter(mAdapter);
    }
}
