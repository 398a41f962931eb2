/*
 * Lists a home's members in a pull-to-refresh ListView and, depending on the creator and admin
 * flags from the Intent, lets the user invite, promote, demote or remove members. Every load goes
 * through requestMemberList, which refills mMemberList in place, so the adapter built in initView
 * keeps the same list object, and then updates mMemberCount. switchAdmin, removeMember and a
 * returned invite all end by calling it again. Leaving through the title bar or the back key calls
 * setResult, which hands mMemberCount back to the caller under the same key it was received with.
 */
package com.mivorix.changehome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivorix.changehome.R;
import com.mivorix.changehome.adapter.HomeMemberListAdapter;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.constant.Constant;
import com.mivorix.changehome.entity.SmartHomeMember;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.dialog.DialogUtil;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭成员列表界面
 */
public class HomeMemberActivity extends BaseActivity {

    /**
     * Read from the Intent in getIntentData; mIsCreator and mIsAdmin decide which actions the page
     * offers.
     */
    private String mHomeId;
    private String mHomeName;
    private boolean mIsCreator;
    private boolean mIsAdmin;
    /**
     * Starts as the caller's count and is replaced after each successful list load; it is what the
     * caller gets back on exit.
     */
    private int mMemberCount;

    private SwipeRefreshLayout mRefreshLayout;
    private ListView mListView;
    private LinearLayout mLlNoData;
    private TextView mTvAdd;

    /**
     * The single list the adapter was built on; it is cleared and refilled, never reassigned, so
     * notifyDataSetChanged is enough to show new data.
     */
    private List<SmartHomeMember> mMemberList = new ArrayList<>();
    private HomeMemberListAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_listview_refresh;
    }

    @Override
    protected void getIntentData() {
        mHomeId = mIntent.getStringExtra("key_smart_home_id");
        mHomeName = mIntent.getStringExtra("key_smart_home_name");
        mMemberCount = mIntent.getIntExtra("key_smart_home_member_count", 1);
        mIsCreator = mIntent.getBooleanExtra("key_smart_home_is_creator", false);
        mIsAdmin = mIntent.getBooleanExtra("key_smart_home_is_admin", false);
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.page_title)).setText(mHomeName);
        mTvAdd = findView(R.id.page_action);
        // Only creators and admins see the add button, drawn as an icon with its text cleared; for
        // everyone else it is hidden.
        if (mIsCreator || mIsAdmin) {
            mTvAdd.setText("");
            mTvAdd.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_add), null, null, null);
        } else {
            mTvAdd.setVisibility(View.GONE);
        }
        mLlNoData = findView(R.id.layout_no_data);
        mListView = findView(R.id.list_view);
        mAdapter = new HomeMemberListAdapter(this, mMemberList);
        mListView.setAdapter(mAdapter);
        mRefreshLayout = findView(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator is switched on inside a posted Runnable before the list is
                // requested; every response path of requestMemberList switches it off again.
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        requestMemberList();
                    }
                });
            }
        });
    }

    @Override
    protected void initListener() {
        // 添加成员
        mTvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeMemberActivity.this, HomeMemberInviteActivity.class);
                intent.putExtra("key_smart_home_id", mHomeId);
                intent.putExtra("key_smart_home_name", mHomeName);
                // Opened for a result so that onActivityResult can reload the list once an invite
                // succeeds.
                startActivityForResult(intent, Constant.REQUEST_CODE_INVITE_MEMBER);
            }
        });
        // 设置或取消管理员
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SmartHomeMember member = mMemberList.get(position);
                // Only the creator may change admin rights, and never on the creator's own entry.
                // The dialog text follows the member's current state, and confirming sends the
                // opposite flag; for example, tapping an admin asks to cancel admin and sends
                // isAdmin=false.
                if (mIsCreator && !member.isCreator()) {
                    DialogUtil.showCommonDialog(
                            HomeMemberActivity.this,
                            null,
                            member.isAdmin() ? getString(R.string.note_cancel_admin) : getString(R.string.note_set_admin),
                            getString(R.string.ok),
                            getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switchAdmin(!member.isAdmin(), member.getId());
                                }
                            }, null);
                }
            }
        });
        // 移除成员
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final SmartHomeMember member = mMemberList.get(position);
                // A creator may remove any member who is not the creator, and an admin only
                // members who are neither creator nor admin; anyone else gets no dialog at all.
                if (mIsCreator) {
                    if (!member.isCreator()) {
                        showRemoveMemberDialog(member.getId());
                    }
                } else if (mIsAdmin) {
                    if (!member.isCreator() && !member.isAdmin()) {
                        showRemoveMemberDialog(member.getId());
                    }
                }
                // Returning true consumes the long press, so the item click that opens the admin
                // dialog does not also fire.
                return true;
            }
        });
    }

    /**
     * Asks for confirmation before calling removeMember; the id is final so the dialog listener
     * can capture it.
     */
    private void showRemoveMemberDialog(final String id) {
        DialogUtil.showCommonDialog(
                HomeMemberActivity.this,
                null,
                getString(R.string.note_remove_member),
                getString(R.string.ok),
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeMember(id);
                    }
                }, null);
    }

    @Override
    protected void initData() {
        // First load; later loads come from pull-to-refresh, successful admin switches and
        // removals, and returned invites.
        requestMemberList();
    }

    private void requestMemberList() {
        RestClient.builder()
                .url("mivorix_home/user/list")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("homeId", mHomeId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The refresh indicator is stopped first, so it also stops when the
                        // response code is not 200.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        PeachLogger.d("SMART_HOME_MEMBER_LIST", response);
                        final JSONObject result = JSON.parseObject(response);
                        final int code = result.getInteger("code");
                        // Any code other than 200 leaves the old list and count untouched.
                        if (code == 200) {
                            final JSONArray data = result.getJSONArray("data");
                            // Cleared before refilling, so an empty or missing data array shows
                            // the no-data layout over an empty list rather than stale entries.
                            mMemberList.clear();
                            if (data != null && !data.isEmpty()) {
                                mLlNoData.setVisibility(View.GONE);
                                for (int i = 0, len = data.size(); i < len; i++) {
                                    final JSONObject obj = data.getJSONObject(i);
                                    final SmartHomeMember member = new SmartHomeMember();
                                    member.setId(obj.getString("id"));
                                    member.setNickname(obj.getString("nickname"));
                                    member.setAvatar(obj.getString("avatar"));
                                    member.setCreator(obj.getBoolean("isCreator"));
                                    member.setAdmin(obj.getBoolean("isAdmin"));
                                    mMemberList.add(member);
                                }
                            } else {
                                mLlNoData.setVisibility(View.VISIBLE);
                            }
                            // The count is read after the list has been refilled. It is what
                            // setResult later hands back to the detail page.
                            mMemberCount = mAdapter.getCount();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                })
                .build()
                .get();
    }

    /**
     * POSTs the new admin flag for one member. On 200 it shows a success toast and reloads the
     * list, so the changed role appears. Code 951 shows the non-creator no-permission note and 952
     * the cannot-operate-on-yourself note; any other code, a failure or an error shows the failure
     * toast.
     */
    private void switchAdmin(final boolean isAdmin, final String memberId) {
        RestClient.builder()
                .url("mivorix_home/user/admin/switch")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("homeId", mHomeId)
                .params("memberId", memberId)
                .params("isAdmin", isAdmin)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("SMART_HOME_MEMBER_ADMIN_SWITCH", response);
                        final JSONObject result = JSON.parseObject(response);
                        final int code = result.getInteger("code");
                        if (code == 200) {
                            toastSuccess();
                            requestMemberList();
                        } else if (code == 951) {
                            toast(R.string.note_non_creator_no_permission);
                        } else if (code == 952) {
                            toast(R.string.note_cant_operate_to_yourself);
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

    /**
     * Same flow as switchAdmin, except that code 951 shows the non-admin no-permission note. On
     * success the reload also refreshes mMemberCount, so the count returned to the caller reflects
     * the removal.
     */
    private void removeMember(String id) {
        RestClient.builder()
                .url("mivorix_home/user/remove")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("homeId", mHomeId)
                .params("memberId", id)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("SMART_HOME_MEMBER_REMOVE", response);
                        final JSONObject result = JSON.parseObject(response);
                        final int code = result.getInteger("code");
                        if (code == 200) {
                            toastSuccess();
                            requestMemberList();
                        } else if (code == 951) {
                            toast(R.string.note_non_admin_no_permission);
                        } else if (code == 952) {
                            toast(R.string.note_cant_operate_to_yourself);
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
    public void finishCurrentActivity(View view) {
        // The result must be set before the activity finishes, otherwise it does not reach the
        // caller.
        setResult();
        super.finishCurrentActivity(view);
    }

    @Override
    public void onBackPressed() {
        setResult();
        super.onBackPressed();
    }

    /**
     * Always reports RESULT_OK with the current count. If no list request has succeeded yet, the
     * count is still the one received in the Intent.
     */
    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra("key_smart_home_member_count", mMemberCount);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only a successful return from the invite page triggers a reload; other request
                // codes and cancelled results are ignored.
                case Constant.REQUEST_CODE_INVITE_MEMBER:
                    requestMemberList();
                    break;
            }
        }
    }
}
