/*
 * Shows the cards registered to one lock in a pull-to-refresh list, fetched from "lock/card/list"
 * on every resume and on each swipe. The launch extras give the lock type, the lock id and whether
 * the account is a device admin. The admin flag lets a tap open the card's detail screen, and
 * admin plus the zigbee lock type lets a long press delete the card. A confirmed delete calls
 * "lock/card/delete" and, on code 200, removes the card locally by its list index instead of
 * reloading. mCardList backs the adapter, so both requests change it in place and then call
 * notifyDataSetChanged.
 */
package com.mivorix.changehome.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.mivorix.changehome.adapter.LockCardListAdapter;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.entity.LockCard;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.date.DateUtil;
import com.mivorix.changehome.util.dialog.DialogUtil;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;

import java.util.ArrayList;
import java.util.List;

public class LockCardManageActivity extends BaseActivity {

    private String mLockType;
    private String mLockId;
    private boolean mIsDeviceAdmin;
    private LinearLayout mLlNoData;
    /**
     * The adapter is built over this same list instance; requestCardList and deleteCard clear,
     * fill or remove entries here and then call notifyDataSetChanged instead of assigning a new
     * list.
     */
    private List<LockCard> mCardList = new ArrayList<>();
    private LockCardListAdapter mAdapter;
    //刷新布局
    private SwipeRefreshLayout mRefreshLayout;
    private ListView mListView;

    /**
     * The extra keys written here must match the ones read in getIntentData; the admin flag is
     * stored under "key_account_device_admin".
     */
    public static void actionStart(Context context, String lockType, String lockId, boolean isDeviceAdmin) {
        Intent intent = new Intent(context, LockCardManageActivity.class);
        intent.putExtra("key_lock_type", lockType);
        intent.putExtra("key_lock_id", lockId);
        intent.putExtra("key_account_device_admin", isDeviceAdmin);
        context.startActivity(intent);
    }

    @Override
    protected void getIntentData() {
        mLockType = mIntent.getStringExtra("key_lock_type");
        mLockId = mIntent.getStringExtra("key_lock_id");
        // A missing admin extra defaults to false, which turns off both the tap-to-detail and the
        // long-press delete actions.
        mIsDeviceAdmin = mIntent.getBooleanExtra("key_account_device_admin", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_listview_refresh;
    }

    @Override
    protected void initView() {
        TextView pageTitle = findView(R.id.page_title);
        pageTitle.setText(R.string.card_manage);
        View pageAction = findView(R.id.page_action);
        pageAction.setVisibility(View.GONE);

        mLlNoData = findView(R.id.layout_no_data);

        mListView = findView(R.id.list_view);
        mAdapter = new LockCardListAdapter(this, mCardList);
        mListView.setAdapter(mAdapter);

        mRefreshLayout = findView(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched on and the request started from a Runnable queued on the
                // layout, not inside the listener call itself. Each of the success, failure and
                // error callbacks turns the spinner off again.
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        requestCardList();
                    }
                });
            }
        });
    }

    @Override
    protected void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A non-admin tap does nothing. For an admin, the card's createDate (a long read
                // from the list response) is formatted with the pattern "yyyy-MM-dd HH:mm" before
                // it is passed to the detail screen.
                if (mIsDeviceAdmin) {
                    LockCard card = mCardList.get(position);
                    LockCardDetailActivity.actionStart(LockCardManageActivity.this, card.getId(), card.getAlias(),
                            DateUtil.getDateToString(card.getCreateDate(), "yyyy-MM-dd HH:mm"));
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Deletion is offered only when the launch lock type equals the literal
                // "val_lock_type_zigbee" and the account is admin; otherwise no dialog is shown.
                if ("val_lock_type_zigbee".equals(mLockType) && mIsDeviceAdmin) {
                    DialogUtil.showCommonDialog(LockCardManageActivity.this, null, getString(R.string.note_delete_card),
                            getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The position captured at long-press time is used by
                                    // deleteCard both to pick the card id for the request and to
                                    // remove the entry after success.
                                    deleteCard(position);
                                }
                            }, null);
                }
                // Returns true even when no dialog was shown, so the long press is always consumed
                // and is not also handled as a click.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume makes the list show alias or deletion changes made on the
        // detail screen after it closes.
        requestCardList();
    }

    private void requestCardList() {
        RestClient.builder()
                .url("lock/card/list")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("lockId", mLockId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Null-checked because this request also runs from onResume, not only from
                        // the swipe listener.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }

                        PeachLogger.d("LOCK_CARD_LIST", response);
                        JSONObject result = JSON.parseObject(response);
                        int code = result.getInteger("code");
                        // Any other code leaves the list and the empty view exactly as they were;
                        // only the spinner has been stopped.
                        if (code == 200) {
                            JSONArray data = result.getJSONArray("data");
                            // Clearing before refilling keeps repeated refreshes from adding the
                            // same cards twice, and it also empties the list when the server
                            // returns no data.
                            mCardList.clear();
                            if (data == null || data.isEmpty()) {
                                mLlNoData.setVisibility(View.VISIBLE);
                            } else {
                                mLlNoData.setVisibility(View.GONE);
                                for (int i = 0, size = data.size(); i < size; i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    LockCard card = new LockCard();
                                    card.setId(object.getString("id"));
                                    card.setLockId(object.getString("lockId"));
                                    card.setCardNo(object.getString("cardNo"));
                                    card.setCreateDate(object.getLong("createDate"));
                                    card.setDeleted(object.getBoolean("deleted"));
                                    card.setAlias(object.getString("alias"));
                                    card.setType(object.getInteger("type"));
                                    mCardList.add(card);
                                }
                            }
                            // Called in both branches, so a refresh that comes back empty also
                            // clears rows shown earlier.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Failure and error only stop the spinner; the previously loaded cards
                        // stay on screen.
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

    private void deleteCard(final int index) {
        RestClient.builder()
                .url("lock/card/delete")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("id", mCardList.get(index).getId())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("LOCK_ZIGBEE_DELETE_CARD", response);
                        int code = JSON.parseObject(response).getInteger("code");
                        if (code == 200) {
                            toastSuccess();
                            // The card is removed locally instead of refetching the list; for
                            // example, removing index 2 from 5 cards leaves 4, and later entries
                            // shift up one place.
                            mCardList.remove(index);
                            mAdapter.notifyDataSetChanged();
                            // Shows the empty placeholder once the last card has been deleted.
                            if (mCardList.isEmpty()) {
                                mLlNoData.setVisibility(View.VISIBLE);
                            }
                        } else if (code == 951) {
                            toast(R.string.note_only_admin_can_operate);
                        } else if (code == 952) {
                            toast(R.string.note_only_owner_can_operate);
                        } else if (code == 953) {
                            toast(R.string.note_device_not_support_remote_delete);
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
                .get();
    }
}
