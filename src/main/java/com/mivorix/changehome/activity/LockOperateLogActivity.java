/*
 * Shows a lock's operation log, fetched from log/list with a keyword filter. initData loads it
 * once with an empty keyword. The search button and pull-to-refresh both reload using whatever
 * text is in the keyword box at that moment. Every load asks for page 1 with a page size of 100,
 * so at most the first 100 entries returned are ever shown. Results land in mLogList, which the
 * adapter holds, and each successful load replaces its contents.
 */
package com.mivorix.changehome.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivorix.changehome.R;
import com.mivorix.changehome.adapter.LockOperateLogListAdapter;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.entity.LockOperateLog;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;

import java.util.ArrayList;
import java.util.List;

public class LockOperateLogActivity extends BaseActivity {

    private String mLockId;
    /**
     * Sent as the mivorixHomeId parameter alongside mLockId on every log request.
     */
    private String mSmartHomeId;

    private EditText mEtKeyword;
    private TextView mTvSearch;
    private LinearLayout mLlNoData;
    private ListView mListView;
    /**
     * Shared by reference with mAdapter; each load clears and refills it in place instead of
     * replacing it.
     */
    private List<LockOperateLog> mLogList = new ArrayList<>();
    private LockOperateLogListAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * The extra keys here must match those read in getIntentData.
     */
    public static void actionStart(Context context, String lockId, String smartHomeId) {
        Intent intent = new Intent(context, LockOperateLogActivity.class);
        intent.putExtra("key_lock_id", lockId);
        intent.putExtra("key_smart_home_id", smartHomeId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_operate_log;
    }

    @Override
    protected void getIntentData() {
        mLockId = mIntent.getStringExtra("key_lock_id");
        mSmartHomeId = mIntent.getStringExtra("key_smart_home_id");
    }

    @Override
    protected void initView() {
        TextView pageTitle = findView(R.id.page_title);
        pageTitle.setText(R.string.operate_log);
        findView(R.id.page_action).setVisibility(View.GONE);

        mEtKeyword = findView(R.id.et_lock_operate_log_search);
        mTvSearch = findView(R.id.tv_lock_operate_log_search);
        mLlNoData = findView(R.id.layout_no_data);
        mListView = findView(R.id.list_view);
        mAdapter = new LockOperateLogListAdapter(this, mLogList);
        mListView.setAdapter(mAdapter);

        mRefreshLayout = findView(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // Pull-to-refresh reads the keyword box when the posted runnable runs, so a refresh keeps
        // the current filter instead of resetting to all entries.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        //加载数据
                        requestOperateLogList(mEtKeyword.getText().toString());
                    }
                });
            }
        });
    }

    @Override
    protected void initListener() {
        // Unlike a pull, a search tap does not turn the spinner on. The request callbacks still
        // call setRefreshing(false), which has no effect when the spinner is not running.
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOperateLogList(mEtKeyword.getText().toString());
            }
        });
    }

    @Override
    protected void initData() {
        // The first load sends an empty keyword.
        requestOperateLogList("");
    }

    /**
     * Requests page 1 of up to 100 log entries for this lock and home, filtered by keyword. The
     * spinner stops on success, failure and error alike. Only code 200 with a data object
     * containing dataList touches the list: it is cleared and rebuilt, the no-data panel toggles
     * on whether the array is empty, and the adapter is notified. Any other code, or a data object
     * without dataList, leaves the list and the panel as they were.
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
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        PeachLogger.d("LOCK_OPERATE_LOG_LIST", response);
                        JSONObject bodyJson = JSON.parseObject(response);
                        int resultCode = bodyJson.getInteger("code");
                        if (resultCode == 200) {
                            JSONObject dataJson = bodyJson.getJSONObject("data");
                            // containsKey checks only that the key is present. A dataList key
                            // whose value is null still clears the list and shows the no-data
                            // panel through the null check below.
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
                            }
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

}
