/*
 * Searches a lock's operation log, either by a typed keyword or by tapping one of a fixed set of
 * tags. The tags come from string resources held in two index-aligned lists, one for display and
 * one for the keyword actually sent, so a tap at position n searches entry n of mKeywordsSearch.
 * Both paths call requestOperateLogList, which asks log/list for page 1 of up to 100 entries and
 * refreshes mLogList, the list the adapter holds. Requests start only from the search button and
 * the tags, and only a success callback is registered.
 */
package com.mivorix.changehome.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.mivorix.changehome.R;
import com.mivorix.changehome.adapter.LockOperateLogListAdapter;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.entity.LockOperateLog;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;

import java.util.ArrayList;
import java.util.List;

public class LockOperateLogSearchActivity extends BaseActivity {

    private String mLockId;
    private String mSmartHomeId;

    private EditText mEtKeyword;
    private TextView mTvSearch;

    private LinearLayout mLlNoData;
    private ListView mListView;
    /**
     * Shared by reference with mAdapter and refilled in place after each successful search.
     */
    private List<LockOperateLog> mLogList = new ArrayList<>();
    private LockOperateLogListAdapter mAdapter;

    private TagFlowLayout mTagFlowLayout;
    private TagAdapter<String> mTagAdapter;
    /**
     * Labels shown on the tags; the tag adapter renders one chip per entry, in this order.
     */
    private List<String> mKeywordsDisplay = new ArrayList<>();
    /**
     * Keywords sent to the server. This list must keep the same length and order as
     * mKeywordsDisplay, because a tag's position indexes straight into it.
     */
    private List<String> mKeywordsSearch = new ArrayList<>();

    public static void actionStart(Context context, String lockId, String smartHomeId) {
        Intent intent = new Intent(context, LockOperateLogSearchActivity.class);
        intent.putExtra("key_lock_id", lockId);
        intent.putExtra("key_smart_home_id", smartHomeId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_operate_log_search;
    }

    @Override
    protected void getIntentData() {
        mLockId = mIntent.getStringExtra("key_lock_id");
        mSmartHomeId = mIntent.getStringExtra("key_smart_home_id");
    }

    @Override
    protected void initView() {
        mEtKeyword = findView(R.id.et_lock_operate_log_search);
        mTvSearch = findView(R.id.tv_lock_operate_log_search);
        mLlNoData = findView(R.id.layout_no_data);
        mListView = findView(R.id.list_view);
        mAdapter = new LockOperateLogListAdapter(this, mLogList);
        mListView.setAdapter(mAdapter);

        mTagFlowLayout = findViewById(R.id.tfl_lock_operate_log_search);
        // Eleven labels, added in the same order as the search list below; adding or moving one
        // here needs the matching change there.
        mKeywordsDisplay.add(getString(R.string.log_bind_lock));
        mKeywordsDisplay.add(getString(R.string.log_pwd_unlock));
        mKeywordsDisplay.add(getString(R.string.log_add_keypad_pwd));
        mKeywordsDisplay.add(getString(R.string.log_add_fingerprint));
        mKeywordsDisplay.add(getString(R.string.log_delete_fingerprint));
        mKeywordsDisplay.add(getString(R.string.log_delete_keypad_pwd));
        mKeywordsDisplay.add(getString(R.string.log_add_card));
        mKeywordsDisplay.add(getString(R.string.log_delete_card));
        mKeywordsDisplay.add(getString(R.string.log_delete_lock));
        mKeywordsDisplay.add(getString(R.string.log_fingerprint_unlock));
        mKeywordsDisplay.add(getString(R.string.log_card_unlock));

        // Built from the same string resources as the display list, so each tag searches for
        // exactly its own label.
        mKeywordsSearch.add(getString(R.string.log_bind_lock));
        mKeywordsSearch.add(getString(R.string.log_pwd_unlock));
        mKeywordsSearch.add(getString(R.string.log_add_keypad_pwd));
        mKeywordsSearch.add(getString(R.string.log_add_fingerprint));
        mKeywordsSearch.add(getString(R.string.log_delete_fingerprint));
        mKeywordsSearch.add(getString(R.string.log_delete_keypad_pwd));
        mKeywordsSearch.add(getString(R.string.log_add_card));
        mKeywordsSearch.add(getString(R.string.log_delete_card));
        mKeywordsSearch.add(getString(R.string.log_delete_lock));
        mKeywordsSearch.add(getString(R.string.log_fingerprint_unlock));
        mKeywordsSearch.add(getString(R.string.log_card_unlock));

        // getView inflates a new item_search_keyword view for each tag and sets its label. That
        // layout's root must be a TextView, or the cast fails.
        mTagAdapter = new TagAdapter<String>(mKeywordsDisplay) {

            @Override
            public View getView(FlowLayout parent, int position, String keyword) {
                TextView keywordTv = (TextView) getLayoutInflater()
                        .inflate(R.layout.item_search_keyword,null);
                keywordTv.setText(keyword);
                return keywordTv;
            }
        };
        mTagFlowLayout.setAdapter(mTagAdapter);
    }

    @Override
    protected void initListener() {
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed keyword is sent as-is, including an empty string.
                requestOperateLogList(mEtKeyword.getText().toString());
            }
        });

        // position is the tag's index in the display list and is reused to index mKeywordsSearch.
        // Example: tapping the fourth tag (position 3) sends the add-fingerprint label.
        mTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                requestOperateLogList(mKeywordsSearch.get(position));
                return true;
            }
        });
    }

    /**
     * Sends the same request as the full log screen: token, lockId, mivorixHomeId, keyword, page
     * 1, size 100. On code 200 with a dataList key, the list is cleared and rebuilt and the
     * adapter notified, and the no-data panel shows for a null or empty array. No failure or error
     * callback is registered, so no handler in this class runs for those outcomes.
     */
    private void requestOperateLogList(String keyword) {
        RestClient.builder()
                .url("log/list")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("lockId", mLockId)
                .params("mivorixHomeId", mSmartHomeId)
                .params("keyword", keyword)
                .params("pageNo", "1")
                .params("pageSize", "100")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("LOCK_OPERATE_LOG_LIST", response);
                        JSONObject bodyJson = JSON.parseObject(response);
                        int resultCode = bodyJson.getInteger("code");
                        if (resultCode == 200) {
                            JSONObject dataJson = bodyJson.getJSONObject("data");
                            if (dataJson != null && dataJson.containsKey("dataList")) {
                                JSONArray jsonArray = dataJson.getJSONArray("dataList");
                                mLogList.clear();
                                if (jsonArray == null || jsonArray.isEmpty()) {
                                    mLlNoData.setVisibility(View.VISIBLE);
                                } else {
                                    mLlNoData.setVisibility(View.GONE);
                                    for (int index = 0, length = jsonArray.size(); index < length; index++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                                        LockOperateLog operateLog = new LockOperateLog();
                                        operateLog.setId(jsonObject.getString("id"));
                                        operateLog.setLockName(jsonObject.getString("lockName"));
                                        operateLog.setProducerNickname(jsonObject.getString("producerNickname"));
                                        operateLog.setProducerAvatar(jsonObject.getString("producerAvatar"));
                                        operateLog.setConsumerNickname(jsonObject.getString("consumerNickname"));
                                        operateLog.setConsumerAvatar(jsonObject.getString("consumerAvatar"));
                                        operateLog.setSourceName(jsonObject.getString("sourceName"));
                                        operateLog.setText(jsonObject.getString("text"));
                                        operateLog.setCreateDate(jsonObject.getLong("createDate"));
                                        operateLog.setType(jsonObject.getInteger("type"));
                                        mLogList.add(operateLog);
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mLlNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any code other than 200 also shows the no-data panel.
                            mLlNoData.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .build()
                .get();
    }
}
