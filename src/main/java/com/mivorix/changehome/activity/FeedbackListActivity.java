/*
 * Shows the signed-in account's feedback entries in a pull-to-refresh list and opens an entry's
 * detail page when it is tapped. initData makes the first request and each swipe makes another.
 * Both go through requestFeedbackList, which posts the stored account token to the feedback/list
 * endpoint. A reply with code 200 replaces the contents of mFeedbackList, the same list object the
 * adapter reads, so the list and the adapter must be updated together. The success, failure and
 * error paths all turn the refresh spinner off.
 */
package com.mivorix.changehome.activity;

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
import com.mivorix.changehome.adapter.FeedbackListAdapter;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.entity.Feedback;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;

import java.util.ArrayList;
import java.util.List;

public class FeedbackListActivity extends BaseActivity {
    // 列表
    private LinearLayout mLlNoData;
    private SwipeRefreshLayout mRefreshLayout;
    private ListView mListView;
    /**
     * Handed to the adapter in initView and later cleared and refilled in place rather than
     * replaced, so the adapter keeps reading the same list.
     */
    private List<Feedback> mFeedbackList = new ArrayList<>();
    private FeedbackListAdapter mAdapter;

    @Override
    protected void initView() {
        ((TextView) findView(R.id.page_title)).setText(R.string.feedback_mine);
        findView(R.id.page_action).setVisibility(View.GONE);
        // 初始化列表
        mLlNoData = findViewById(R.id.layout_no_data);
        mListView = findViewById(R.id.list_view);
        mAdapter = new FeedbackListAdapter(this, mFeedbackList);
        mListView.setAdapter(mAdapter);
        // 初始化下拉刷新组件
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched on through post, so the call runs from the view's
                // message queue, and the request is sent from the same runnable.
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        requestFeedbackList();
                    }
                });
            }
        });
    }

    @Override
    protected void initListener() {
        // Needs mListView from initView. The tap position indexes mFeedbackList directly, which
        // lines up with the rows because the adapter draws from the same list.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Feedback feedback = mFeedbackList.get(position);
                // Passes the entry's fields rather than the entry, so the detail page shows the
                // values loaded by the last successful refresh.
                FeedbackDetailActivity.actionStart(FeedbackListActivity.this,
                        feedback.getId(), feedback.getType(), feedback.getContent(), feedback.getContact(),
                        feedback.getCreateDate());
            }
        });
    }

    @Override
    protected void initData() {
        requestFeedbackList();
    }

    private void requestFeedbackList() {
        RestClient.builder()
                .url("feedback/list")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        PeachLogger.d("FEEDBACK_LIST", response);
                        JSONObject res = JSON.parseObject(response);
                        int resCode = res.getInteger("code");
                        // Only code 200 touches the list. Any other code leaves the previous
                        // entries and the empty-state view as they were.
                        if (resCode == 200) {
                            JSONArray data = res.getJSONArray("data");
                            // Cleared before the empty check so that an empty reply also removes
                            // old entries. For example, 3 entries followed by an empty reply
                            // leaves 0 entries and the empty-state view showing.
                            mFeedbackList.clear();
                            if (data != null && !data.isEmpty()) {
                                mLlNoData.setVisibility(View.GONE);
                                for (int i = 0, size = data.size(); i < size; i++) {
                                    JSONObject o = data.getJSONObject(i);
                                    Feedback feedback = new Feedback();
                                    feedback.setId(o.getString("id"));
                                    feedback.setContent(o.getString("content"));
                                    feedback.setType(o.getInteger("type"));
                                    feedback.setCreateDate(o.getLong("createDate"));
                                    feedback.setContact(o.getString("contact"));
                                    mFeedbackList.add(feedback);
                                }
                            } else {
                                mLlNoData.setVisibility(View.VISIBLE);
                            }
                            // Called in both the filled and the empty case, so the adapter redraws
                            // after the clear either way.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // A failed request only stops the spinner; the list keeps whatever it
                        // showed before.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // A server error is handled the same way as a failure: spinner off, list
                        // unchanged.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                })
                .build()
                .post();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_listview_refresh;
    }
}
