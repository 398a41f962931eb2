/*
 * Shows one home's details. actionStart packs the home's id, name, member count and the caller's
 * creator and admin flags into the Intent, and getIntentData reads them back. initView fills the
 * name and count at once, before requestHomeDetail fetches the full record and replaces name and
 * count with the server's values. Tapping the member row forwards the same five extras to
 * HomeMemberActivity for a result, and onActivityResult takes back the count it returns, so the
 * row stays current without a new detail request. The extra keys are plain strings that
 * HomeMemberActivity must read under the same names.
 */
package com.mivorix.changehome.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.constant.Constant;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;

/**
 * 家庭详情界面
 */
public class HomeDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values carried in from the Intent; mHomeName and mMemberCount are later overwritten by the
     * detail response or by the member page's result.
     */
    private String mHomeId;
    private String mHomeName;
    private int mMemberCount;
    /**
     * The caller's role in this home; this page does not use them itself and only forwards them to
     * the member list.
     */
    private boolean mIsCreator;
    private boolean mIsAdmin;

    private TextView mTvAddress;
    private TextView mTvCity;
    private TextView mTvProvince;
    private TextView mTvArea;
    private TextView mTvCreator;
    private TextView mTvDevice;
    private TextView mTvMember;
    private TextView mTvName;

    /**
     * Row that opens the member list; it is the only view given this activity as click listener.
     */
    private LinearLayout mLlMember;

    /**
     * 启动界面
     *
     * @param context     上下文
     * @param id          家庭id
     * @param name        家庭名称
     * @param num         家庭成员数量
     * @param isCreator   是否创建者
     * @param isAdmin 是否管理员
     */
    public static void actionStart(Context context, String id, String name, int num, boolean isCreator, boolean isAdmin) {
        // Static entry point so callers need not know the extra keys; the key strings here must
        // match the ones read in getIntentData and in HomeMemberActivity.
        Intent intent = new Intent(context, HomeDetailActivity.class);
        intent.putExtra("key_smart_home_id", id);
        intent.putExtra("key_smart_home_name", name);
        intent.putExtra("key_smart_home_member_count", num);
        intent.putExtra("key_smart_home_is_creator", isCreator);
        intent.putExtra("key_smart_home_is_admin", isAdmin);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_detail;
    }

    @Override
    protected void getIntentData() {
        mHomeId = mIntent.getStringExtra("key_smart_home_id");
        mHomeName = mIntent.getStringExtra("key_smart_home_name");
        // A missing count falls back to 1.
        mMemberCount = mIntent.getIntExtra("key_smart_home_member_count", 1);
        mIsCreator = mIntent.getBooleanExtra("key_smart_home_is_creator", false);
        mIsAdmin = mIntent.getBooleanExtra("key_smart_home_is_admin", false);
    }

    @Override
    protected void initView() {
        // The shared title bar's action button has no use on this page, so it is hidden.
        findView(R.id.page_action).setVisibility(View.GONE);
        mLlMember = findView(R.id.ll_home_detail_member);
        mTvName = findView(R.id.tv_home_detail_name);
        mTvMember = findView(R.id.tv_home_detail_member);
        mTvDevice = findView(R.id.tv_home_detail_device);
        mTvCreator = findView(R.id.tv_home_detail_creator);
        mTvArea = findView(R.id.tv_home_detail_area);
        mTvProvince = findView(R.id.tv_home_detail_province);
        mTvCity = findView(R.id.tv_home_detail_city);
        mTvAddress = findView(R.id.tv_home_detail_address);
        // Shows the Intent values straight away, so the page is filled before the detail request
        // returns; this needs the Intent fields to be read before initView runs.
        refreshUI();
    }

    /**
     * Re-applies name and count to the title and rows; it is called at start-up and again after
     * the detail response, so it must only touch views already found in initView.
     */
    private void refreshUI() {
        ((TextView) findView(R.id.page_title)).setText(mHomeName);
        mTvName.setText(mHomeName);
        mTvMember.setText(String.valueOf(mMemberCount));
        // The area row always gets the fixed china string; no response field feeds it.
        mTvArea.setText(getString(R.string.china));
    }

    @Override
    protected void initListener() {
        mLlMember.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the member row is handled; clicks on other ids do nothing.
        if (id == R.id.ll_home_detail_member) {
            // 成员列表
            final Intent intent = new Intent(this, HomeMemberActivity.class);
            intent.putExtra("key_smart_home_id", mHomeId);
            intent.putExtra("key_smart_home_name", mHomeName);
            intent.putExtra("key_smart_home_member_count", mMemberCount);
            intent.putExtra("key_smart_home_is_creator", mIsCreator);
            intent.putExtra("key_smart_home_is_admin", mIsAdmin);
            // The request code lets onActivityResult recognise this result and take the updated
            // member count.
            startActivityForResult(intent, Constant.REQUEST_CODE_MEMBER_LIST);
        }
    }

    @Override
    protected void initData() {
        requestHomeDetail();
    }

    private void requestHomeDetail() {
        RestClient.builder()
                .url("mivorix_home/detail")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("id", mHomeId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("SMART_HOME_DETAIL", response);
                        final JSONObject result = JSON.parseObject(response);
                        final int code = result.getInteger("code");
                        // Only code 200 with a non-null data object changes the page; any other
                        // code or a missing data object leaves the Intent values on screen.
                        if (code == 200) {
                            final JSONObject data = result.getJSONObject("data");
                            if (data != null) {
                                final String id = data.getString("id");
                                final String name = data.getString("name");
                                final String countryCode = data.getString("countryCode");
                                final String province = data.getString("province");
                                final String city = data.getString("city");
                                final String address = data.getString("address");
                                final String creatorName = data.getString("creatorName");
                                final Integer memberCount = data.getInteger("memberCount");
                                // Name and count go into the fields rather than straight to the
                                // views, so refreshUI and the extras later sent to the member page
                                // use the server values.
                                mHomeName = name;
                                mMemberCount = memberCount;
                                mTvCreator.setText(creatorName);
                                mTvProvince.setText(province);
                                mTvCity.setText(city);
                                mTvAddress.setText(address);
                                refreshUI();
                            }
                        }
                    }
                })
                .build()
                .get();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.REQUEST_CODE_MEMBER_LIST) {
                // The member page sets this extra in its setResult, so the 1 default applies only
                // if the extra is absent.
                mMemberCount = data.getIntExtra("key_smart_home_member_count", 1);
                mTvMember.setText(String.valueOf(mMemberCount));
            }
        }
    }
}
