/*
 * Shows the user's homes as a pull-to-refresh list, with an add button in the title bar. Each time
 * the page becomes visible, and on each pull, requestHomeList fetches mivorix_home/list with the
 * stored account token. It rebuilds mHomeList from the JSON reply and notifies the adapter that
 * was built over that list. Tapping a row opens the detail screen for the home at that index, and
 * tapping the add button opens the create screen. The empty-state view changes only on a reply
 * with code 200.
 */
package com.mivorix.changehome.fragment;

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
import com.mivorix.changehome.activity.HomeCreateActivity;
import com.mivorix.changehome.activity.HomeDetailActivity;
import com.mivorix.changehome.adapter.HomeListAdapter;
import com.mivorix.changehome.base.BaseFragment;
import com.mivorix.changehome.entity.SmartHome;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.ui.loader.LoaderStyle;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;

import java.util.ArrayList;
import java.util.List;

public class MainHomeFragment extends BaseFragment {

    private TextView mTvAdd;
    private LinearLayout mLlNoData;
    private ListView mListView;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * This is the list object handed to the adapter in initView. requestHomeList clears and
     * refills it in place rather than assigning a new list, then calls notifyDataSetChanged.
     */
    private List<SmartHome> mHomeList = new ArrayList<>();
    private HomeListAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_listview_refresh;
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (isVisible) {
            // A visibility refresh passes false, so no loader style is given and only the list
            // content changes.
            requestHomeList(false);
        }
    }

    @Override
    protected void initView() {

        final TextView title = findView(R.id.page_title);
        title.setText(R.string.nav_tab_home);
        findView(R.id.page_back).setVisibility(View.GONE);
        mTvAdd = findView(R.id.page_action);
        // The shared title bar's action slot becomes an icon-only add button: its text is cleared
        // and ic_add is drawn on its left side.
        mTvAdd.setText("");
        mTvAdd.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_add), null, null, null);
        mLlNoData = findView(R.id.layout_no_data);
        mListView = findView(R.id.list_view);
        mAdapter = new HomeListAdapter(getHoldingActivity(), mHomeList);
        mListView.setAdapter(mAdapter);

        mRefreshLayout = findView(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // setRefreshing(true) is posted to the layout's message queue rather than called
                // inside the listener. The request then goes out with isRefresh true, which also
                // shows the spinning loader.
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        requestHomeList(true);
                    }
                });
            }
        });
    }

    @Override
    protected void initListener() {

        mTvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNewActivity(HomeCreateActivity.class);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into mHomeList, so rows must be shown in
                // list order. The home's id, name, member count, creator flag and admin flag are
                // passed to HomeDetailActivity.actionStart.
                SmartHome home = mHomeList.get(position);
                HomeDetailActivity.actionStart(getHoldingActivity(),
                        home.getId(),
                        home.getName(),
                        home.getMemberCount(),
                        home.isCreator(),
                        home.isAdmin());
            }
        });
    }

    /**
     * isRefresh only picks the loader: true gives BallSpinFadeLoaderIndicator and false passes
     * null. Each of the three outcome callbacks first stops the swipe spinner, null-checked
     * because mRefreshLayout is only assigned in initView.
     */
    private void requestHomeList(boolean isRefresh) {
        RestClient.builder()
                .url("mivorix_home/list")
                .loader(getHoldingActivity(), isRefresh ? LoaderStyle.BallSpinFadeLoaderIndicator : null)
                .params("token", PeachPreference.getAccountToken())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        PeachLogger.d("SMART_HOME_LIST", response);
                        JSONObject object = JSON.parseObject(response);
                        // Only a code of 200 touches the list or the empty view; any other code
                        // leaves the previous rows and the empty-state visibility as they were.
                        // For example, a reply of code 200 with an empty data array clears the
                        // list, shows the no-data layout and notifies the adapter with zero rows.
                        if (object.getInteger("code") == 200) {
                            JSONArray data = object.getJSONArray("data");
                            mHomeList.clear();
                            if (data != null && !data.isEmpty()) {
                                mLlNoData.setVisibility(View.GONE);
                                for (int i = 0, size = data.size(); i < size; i++) {
                                    JSONObject obj = data.getJSONObject(i);
                                    SmartHome home = new SmartHome();
                                    // Each row keeps only id, name, isCreator, isAdmin and
                                    // memberCount from its item object; other keys are ignored.
                                    home.setId(obj.getString("id"));
                                    home.setName(obj.getString("name"));
                                    home.setCreator(obj.getBoolean("isCreator"));
                                    home.setAdmin(obj.getBoolean("isAdmin"));
                                    home.setMemberCount(obj.getInteger("memberCount"));
                                    mHomeList.add(home);
                                }
                            } else {
                                mLlNoData.setVisibility(View.VISIBLE);
                            }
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
}
