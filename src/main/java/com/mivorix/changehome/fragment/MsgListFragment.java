/*
 * Shows one message type, notification or alert, chosen by the string passed to newInstance, in a
 * pull-to-refresh ListView backed by mMsgList. The list is loaded from the server when the page
 * becomes visible, on pull-to-refresh, and when a new-message broadcast of its own type arrives.
 * After a successful load, delete or clear, it fetches the unread count and rebroadcasts it.
 * Tapping an item opens its detail screen, and a long press deletes it after confirmation. The
 * page also drives the parent MainMsgFragment's clear button; it registers its broadcast receiver
 * in initView and unregisters it in onDestroy.
 */
package com.mivorix.changehome.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivorix.changehome.R;
import com.mivorix.changehome.activity.MsgDetailActivity;
import com.mivorix.changehome.adapter.MessageListAdapter;
import com.mivorix.changehome.base.BaseFragment;
import com.mivorix.changehome.entity.Message;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.ui.loader.LoaderStyle;
import com.mivorix.changehome.util.date.DateUtil;
import com.mivorix.changehome.util.dialog.DialogUtil;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;

import java.util.ArrayList;
import java.util.List;

public class MsgListFragment extends BaseFragment {

    private SwipeRefreshLayout mRefreshLayout;
    private ListView mListView;
    private LinearLayout mLlNoData;

    private MessageListAdapter mAdapter;
    /**
     * Public because MainMsgFragment checks it for emptiness before offering clear all. The same
     * list object is handed to the adapter, so it is only cleared and refilled, never reassigned.
     */
    public List<Message> mMsgList = new ArrayList<>();
    /**
     * Set from the arguments to val_msg_type_notification or val_msg_type_alert; any value other
     * than the notification one, null included, is sent to the server as method W.
     */
    private String mMsgType;

    public static MsgListFragment newInstance(String msgType) {
        Bundle bundle = new Bundle();
        bundle.putString("key_msg_type", msgType);

        MsgListFragment msgListFragment = new MsgListFragment();
        msgListFragment.setArguments(bundle);
        return msgListFragment;
    }

    @Override
    protected void getIntentData() {
        // Reads back the type stored by newInstance; without arguments mMsgType stays null, so
        // requests send method W and the receiver ignores both actions.
        if (mBundle != null) {
            mMsgType = mBundle.getString("key_msg_type");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_listview_refresh_no_title;
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (isVisible) {
            // Reloads on visibility pass false, so no loader style is given.
            requestMsgList(false);
        }
    }

    @Override
    protected void initView() {
        mLlNoData = findView(R.id.layout_no_data);

        mListView = findView(R.id.list_view);
        // listview adapter config
        mAdapter = new MessageListAdapter(getHoldingActivity(), mMsgList);
        mListView.setAdapter(mAdapter);

        mRefreshLayout = findView(R.id.refresh_layout);

        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The spinner is turned on and the loader-style request is started from a posted
                // runnable, so both run from the layout's message queue after the refresh callback
                // returns.
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        requestMsgList(true);
                    }
                });
            }
        });

        // Hides the parent's clear button until a load finds messages; both pages share that one
        // button, so whichever page's response arrives last decides whether it shows.
        enableClearMsgBtn(false);

        registerReceiver();
    }

    private void registerReceiver() {
        if (getHoldingActivity() != null) {
            getHoldingActivity().registerReceiver(mReceiver, getIntentFilter());
        }
    }

    private IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_msg_new_notification");
        filter.addAction("action_msg_new_alert");

        return filter;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Both pages register for both actions, so each checks its own type and only the
            // matching page reloads; for example, a new alert reloads the alert page and leaves
            // the notification page as it was.
            if ("action_msg_new_notification".equals(action)) {
                if ("val_msg_type_notification".equals(mMsgType)) {
                    requestMsgList(false);
                }
            } else if ("action_msg_new_alert".equals(action)) {
                if ("val_msg_type_alert".equals(mMsgType)) {
                    requestMsgList(false);
                }
            }
        }
    };

    @Override
    protected void initListener() {
        // item click
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes mMsgList directly because the adapter shows that list; a null
                // status is passed as -1, so the detail screen always receives an int.
                Message message = mMsgList.get(position);
                MsgDetailActivity.actionStart(getHoldingActivity(),
                    message.getId(), message.getSourceName(),
                    DateUtil.getDateToString(message.getCreateDate(), "yyyy-MM-dd HH:mm"),
                    message.getContent(),
                    message.getStatus() != null ? message.getStatus().intValue() : -1);
            }
        });

        // item long click for deletion
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                long id) {

                // The pressed position is captured here, and deleteMsg reads the id at that index
                // when OK is tapped; returning true marks the long press as consumed.
                DialogUtil.showCommonDialog(getHoldingActivity(), null,
                    getString(R.string.note_delete_msg),
                    getString(R.string.ok),
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteMsg(position);
                        }
                    }, null);

                return true;
            }
        });
    }

    /**
     * request messages of list
     */
    protected void requestMsgList(boolean isRefresh) {
        // Always asks for page 1 with page size 100. Notification pages send method N and alert
        // pages send W, and a loader style is passed only for pull-to-refresh.
        RestClient.builder().url("message/list")
            .loader(getHoldingActivity(), isRefresh ? LoaderStyle.BallSpinFadeLoaderIndicator : null)
            .params("token", PeachPreference.getAccountToken())
            .params("method", "val_msg_type_notification".equals(mMsgType) ? "N" : "W")
            .params("pageNo", 1)
            .params("pageSize", 100)
            .success(new ISuccess() {
                @Override
                public void onSuccess(String response) {
                    // Success, failure and error each stop the refresh spinner; the null check
                    // covers a response that arrives before initView has found the layout.
                    if (mRefreshLayout != null) {
                        mRefreshLayout.setRefreshing(false);
                    }

                    PeachLogger.d("MSG_LIST " + mMsgType, response);

                    JSONObject result = JSON.parseObject(response);
                    int code = result.getInteger("code");
                    // Any code other than 200 leaves the current list, the empty view and the
                    // clear button as they were.
                    if (code == 200) {
                        JSONObject data = result.getJSONObject("data");
                        JSONArray dataList = data.getJSONArray("dataList");

                        // The list is emptied before the new items go in, so a reload replaces its
                        // contents rather than appending to them; an absent or empty dataList
                        // shows the empty view and hides the clear button.
                        mMsgList.clear();

                        if (dataList == null || dataList.isEmpty()) {
                            mLlNoData.setVisibility(View.VISIBLE);

                            enableClearMsgBtn(false);
                        } else {
                            mLlNoData.setVisibility(View.GONE);

                            enableClearMsgBtn(true);

                            for (int i = 0, size = dataList.size(); i < size; ++i) {
                                JSONObject dataObj = dataList.getJSONObject(i);
                                Message message = new Message();
                                message.setId(dataObj.getString("id"));
                                message.setReceiverId(dataObj.getString("receiverId"));
                                message.setMethod(dataObj.getString("method"));
                                message.setType(dataObj.getInteger("type"));
                                message.setCreateDate(dataObj.getLong("createDate"));
                                message.setHaveRead(dataObj.getBoolean("haveRead"));
                                message.setSenderId(dataObj.getString("senderId"));
                                message.setSenderNickname(dataObj.getString("senderNickname"));
                                message.setSourceId(dataObj.getString("sourceId"));
                                message.setSourceName(dataObj.getString("sourceName"));
                                message.setContent(dataObj.getString("content"));
                                message.setStatus(dataObj.getInteger("status"));

                                mMsgList.add(message);
                            }
                        }
                        mAdapter.notifyDataSetChanged();

                        // The unread count is refreshed only after a 200 response, not after
                        // failure or error.
                        requestMsgUnreadCount();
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

    private void enableClearMsgBtn(boolean enable) {
        // The cast relies on the parent being MainMsgFragment; with no parent fragment, nothing
        // changes.
        MainMsgFragment msgFragment = (MainMsgFragment) getParentFragment();
        if (msgFragment != null) {
            msgFragment.mTvClear.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    protected void requestMsgUnreadCount() {
        RestClient.builder().url("message/unread/count/get")
            .params("token", PeachPreference.getAccountToken())
            .success(new ISuccess() {
                @Override
                public void onSuccess(String response) {
                    PeachLogger.d("MSG_UNREAD_COUNT", response);

                    JSONObject result = JSON.parseObject(response);
                    int code = result.getInteger("code");
                    if (code == 200) {

                        int data = result.getInteger("data");

                        // The count is sent as the int extra key_message_unread_count on
                        // action_msg_unread, broadcast through the holding activity.
                        Intent intent = new Intent("action_msg_unread");
                        intent.putExtra("key_message_unread_count", data);

                        getHoldingActivity().sendBroadcast(intent);
                    }
                }
            })
            .build()
            .get();
    }

    /**
     * delete message of item
     */
    private void deleteMsg(final int index) {
        // The id is read at the pressed position before the request goes out and is the only item
        // data sent; it is also kept so the matching item can be found again on success.
        final String id = mMsgList.get(index).getId();

        RestClient.builder().url("message/delete")
            .loader(getHoldingActivity())
            .params("token", PeachPreference.getAccountToken())
            .params("id", id)
            .success(new ISuccess() {
                @Override
                public void onSuccess(String response) {

                    PeachLogger.d("MSG_ITEM_DELETE", response);

                    JSONObject result = JSON.parseObject(response);
                    int code = result.getInteger("code");
                    if (code == 200) {
                        // by its id, not the index: a reload may have come in between
                        for (int i = 0; i < mMsgList.size(); i++) {
                            if (id.equals(mMsgList.get(i).getId())) {
                                mMsgList.remove(i);
                                break;
                            }
                        }

                        mAdapter.notifyDataSetChanged();

                        // Once the last item is removed, the empty view is shown.
                        if (mMsgList.isEmpty()) {
                            mLlNoData.setVisibility(View.VISIBLE);

                        }

                        requestMsgUnreadCount();
                    } else {
                        // A non-200 code, a failure and an error each show a fail toast and leave
                        // the list unchanged.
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
     * clear all message
     */
    protected void clearAllMsg() {
        // Empties every message of this page's type on the server, using the same N/W method
        // mapping as requestMsgList; on 200 the local list is cleared directly instead of being
        // reloaded.
        RestClient.builder().url("message/empty")
            .loader(getHoldingActivity())
            .params("token", PeachPreference.getAccountToken())
            .params("method", "val_msg_type_notification".equals(mMsgType) ? "N" : "W")
            .success(new ISuccess() {
                @Override
                public void onSuccess(String response) {

                    PeachLogger.d("MSG_CLEAR_ALL" + mMsgType, response);

                    JSONObject result = JSON.parseObject(response);
                    int code = result.getInteger("code");
                    if (code == 200) {
                        toastSuccess();

                        mMsgList.clear();


                        mAdapter.notifyDataSetChanged();

                        mLlNoData.setVisibility(View.VISIBLE);

                        requestMsgUnreadCount();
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
    public void onDestroy() {
        super.onDestroy();

        if (getHoldingActivity() != null) {
            // Unregisters through the holding activity, as initView registered through it.
            getHoldingActivity().unregisterReceiver(mReceiver);
        }
    }
}
