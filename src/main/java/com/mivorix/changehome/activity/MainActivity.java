/*
 * Hosts the four main tabs (device, home, messages, me) in a ViewPager that is driven by a bottom
 * RadioGroup. initView first builds the pager and adapter and then the tab icons. It then applies
 * the current tab, handles a launch caused by a tapped push message and registers the unread-count
 * receiver. Last, it calls requestBleEnable and startBleService on MyApplication.sPPLOCK.
 * setCurrentTab is the only method that moves the pager and tints the icons, so tab changes from a
 * tap or from a push end up in the same state. onNewIntent passes a selected home on to the device
 * fragment, and the back button needs two presses within two seconds to close the app.
 */
package com.mivorix.changehome.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.mivorix.changehome.R;
import com.mivorix.changehome.adapter.MyViewPagerAdapter;
import com.mivorix.changehome.app.MyApplication;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.fragment.MainDeviceFragment;
import com.mivorix.changehome.fragment.MainHomeFragment;
import com.mivorix.changehome.fragment.MainMeFragment;
import com.mivorix.changehome.fragment.MainMsgFragment;
import com.mivorix.changehome.ui.NoScrollViewPager;
import com.mivorix.changehome.util.dialog.DialogUtil;
import com.mivorix.changehome.util.string.StringUtil;

public class MainActivity extends BaseActivity {

    /**
     * These values are used directly as pager indices, so they must match the order of the
     * addFragment calls in setupViewPager.
     */
    private static final int TAB_DEVICE = 0;
    private static final int TAB_HOME = 1;
    private static final int TAB_MSG = 2;
    private static final int TAB_ME = 3;

    private int mCurrentTab = TAB_DEVICE;   // 默认开启到【设备页面】

    private NoScrollViewPager mViewPager;
    private MyViewPagerAdapter mViewPagerAdapter;

    private RadioGroup mNavTab;
    private Drawable mImgDevice;
    private Drawable mImgHome;
    private Drawable mImgMsg;
    private Drawable mImgMe;

    private RelativeLayout mRlNewMsg;
    private TextView mTvNewMsg;

    /**
     * Static so that the static mHandler can clear it; it is true only during the two seconds
     * after the first back press.
     */
    private static boolean mIsExit = false;

    /**
     * Holds the home selection from the latest onNewIntent, which is passed to the device
     * fragment.
     */
    private boolean mShowSelectedHome;
    private String mSelectedHomeId;

    /**
     * A running instance receives these extras in onNewIntent only if its launch mode or intent
     * flags reuse it; no flags are set here.
     */
    public static void actionStart(Context context, boolean showSelectedHome, String selectedHomeId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("key_smart_home_show_selected", showSelectedHome);
        intent.putExtra("key_smart_home_id", selectedHomeId);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Missing extras give false and null, and both are passed to the fragment unchanged.
        mShowSelectedHome = intent.getBooleanExtra("key_smart_home_show_selected", false);
        mSelectedHomeId = intent.getStringExtra("key_smart_home_id");
        // The cast relies on index TAB_DEVICE holding the MainDeviceFragment added first in
        // setupViewPager.
        MainDeviceFragment fragment = (MainDeviceFragment) mViewPagerAdapter.getItem(TAB_DEVICE);
        if (fragment != null) {
            fragment.updateHomeParams(mShowSelectedHome, mSelectedHomeId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        mViewPager = findView(R.id.nsv_main);
        // With four pages, a limit of 4 on each side keeps every fragment once it is created, so
        // switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(4);
        // Must run before setCurrentTab and setPushClickedRelated, because both use the pager or
        // its adapter.
        setupViewPager(mViewPager);
        mNavTab = findView(R.id.rg_main_nav);
        mRlNewMsg = findView(R.id.rl_nav_main_new_msg);
        mTvNewMsg = findView(R.id.tv_nav_main_new_msg);
        // Index 1 of getCompoundDrawables is the top drawable; these four icons are the ones
        // setCurrentTab tints.
        mImgDevice = ((RadioButton) findView(R.id.nav_main_device)).getCompoundDrawables()[1];
        mImgHome = ((RadioButton) findView(R.id.nav_main_home)).getCompoundDrawables()[1];
        mImgMsg = ((RadioButton) findView(R.id.nav_main_msg)).getCompoundDrawables()[1];
        mImgMe = ((RadioButton) findView(R.id.nav_main_me)).getCompoundDrawables()[1];
        setCurrentTab(mCurrentTab);
        setPushClickedRelated();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver, getIntentFilter());
        init();
    }

    private void init() {
        MyApplication.sPPLOCK.requestBleEnable(this);
        MyApplication.sPPLOCK.startBleService(this);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The count falls back to 0 when the extra is missing.
            int unreadCount = intent.getIntExtra("key_message_unread_count", 0);
            if ("action_msg_unread".equals(action)) {
                // The badge container shows only for a positive count, so a count of 0 hides it.
                mRlNewMsg.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            }
            // The text is set even when the badge is hidden; for example, a count of 0 writes "0"
            // into the hidden container.
            mTvNewMsg.setText(String.valueOf(unreadCount));

        }
    };

    private IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_msg_unread");
        return filter;
    }

    private void setPushClickedRelated() {
        String msgType = mIntent.getStringExtra("key_msg_type");
        String msgContent = mIntent.getStringExtra("key_message_content");
        // A non-blank message type means the screen was opened from a tapped push message; without
        // it the method does nothing.
        if (!StringUtil.isBlank(msgType)) {
            // Checking the radio button may also fire the RadioGroup listener if it is already
            // attached. The direct setCurrentTab call moves the pager either way.
            mNavTab.check(R.id.nav_main_msg);
            setCurrentTab(TAB_MSG);
            if ("val_msg_type_alert".equals(msgType)) {
                // Alert messages also show their content in a dialog that uses the OK string as
                // its button text.
                DialogUtil.showCommonDialog(this, null, msgContent, getString(R.string.ok), null, null, null);
            }
            MainMsgFragment msgFragment = (MainMsgFragment) mViewPagerAdapter.getItem(TAB_MSG);
            // The sub-tab changes only when the message fragment is already attached; otherwise it
            // stays as it was.
            if (msgFragment != null && msgFragment.isAdded()) {
                if ("val_msg_type_notification".equals(msgType)) {
                    msgFragment.changeTab(MainMsgFragment.TAB_NOTIIFICATION);
                } else if ("val_msg_type_alert".equals(msgType)) {
                    msgFragment.changeTab(MainMsgFragment.TAB_ALERT);
                }

            }
        }
    }

    @Override
    protected void initListener() {
        mNavTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.nav_main_device:
                        setCurrentTab(TAB_DEVICE);
                        break;
                    case R.id.nav_main_home:
                        setCurrentTab(TAB_HOME);
                        break;
                    case R.id.nav_main_msg:
                        setCurrentTab(TAB_MSG);
                        break;
                    case R.id.nav_main_me:
                        setCurrentTab(TAB_ME);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        requestMsgUnreadCount();
    }

    /**
     * SRC_IN replaces each icon's colour with the filter colour, so the selected tab's icon turns
     * accent and the other three turn white. An unknown tab value still moves the pager but leaves
     * the tints as they were.
     */
    private void setCurrentTab(int tab) {
        mCurrentTab = tab;
        // Passing false switches pages without the scroll animation.
        mViewPager.setCurrentItem(tab, false);
        int accentColor = getResources().getColor(R.color.colorAccent);
        int whiteColor = getResources().getColor(R.color.white);
        switch (tab) {
            case TAB_DEVICE:
                mImgDevice.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                mImgHome.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);
                mImgMsg.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);
                mImgMe.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);
                break;
            case TAB_HOME:
                mImgDevice.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);
                mImgHome.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                mImgMsg.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);
                mImgMe.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);
                break;
            case TAB_MSG:
                mImgDevice.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);
                mImgHome.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);
                mImgMsg.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                mImgMe.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);
                break;
            case TAB_ME:
                mImgDevice.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);
                mImgHome.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);
                mImgMsg.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);
                mImgMe.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                break;
        }
    }

    /**
     * The order of the addFragment calls sets the pager indices that the TAB_ constants point to.
     */
    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        mViewPagerAdapter.addFragment(new MainDeviceFragment());
        mViewPagerAdapter.addFragment(new MainHomeFragment());
        mViewPagerAdapter.addFragment(new MainMsgFragment());
        mViewPagerAdapter.addFragment(new MainMeFragment());
        viewPager.setAdapter(mViewPagerAdapter);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so the default back action never finishes this screen; exit()
        // decides what happens.
        exit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(mReceiver);
    }

    /**
     * The first press sets mIsExit and queues a message that clears it after 2000 ms. A second
     * press before then shuts down the Tuya SDK, finishes this screen and ends the process. For
     * example, presses at 0 s and 1.5 s close the app, while presses at 0 s and 2.5 s only show
     * the toast twice.
     */
    private void exit() {
        if (!mIsExit) {
            mIsExit = true;
            toast(R.string.click_again_to_exit);
            // The message's what value is not read; any message that reaches the handler clears
            // the flag.
            mHandler.sendEmptyMessageDelayed(-1, 2000);
        } else {
            // end app
            TuyaHomeSdk.onDestroy();
            finish();
            System.exit(0);
        }
    }

    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mIsExit = false;
        }
    };

}
