/*
 * Shows the fingerprints enrolled on one lock and lets a device admin delete them. The list comes
 * from the lock/fingerprint/list request, which runs on every resume and on each pull-to-refresh.
 * Its success handler refills mFingerprintList, the same list object the adapter was built with,
 * and then notifies the adapter. A tap opens a detail screen for that entry. A long press on a
 * zigbee lock by a device admin asks for confirmation and sends a delete, after which the entry is
 * dropped locally without a reload.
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
import com.mivorix.changehome.adapter.LockFingerprintListAdapter;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.entity.LockFingerprint;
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

public class LockFingerprintManageActivity extends BaseActivity {

    /**
     * Whether the current account administers the device. It gates long-press deletion and is
     * passed on to the detail screen.
     */
    private boolean mIsDeviceAdmin;
    private String mLockId;
    /**
     * Compared with "val_lock_type_zigbee" to decide whether long-press deletion is offered at
     * all.
     */
    private String mLockType;

    private LinearLayout mLlNoData;
    private ListView mListView;
    private LockFingerprintListAdapter mAdapter;
    /**
     * Shared with mAdapter by reference, so it must be changed in place (clear, add, remove) and
     * never reassigned, or the list view would stop reflecting it.
     */
    private List<LockFingerprint> mFingerprintList = new ArrayList<>();
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Launches this screen. The extra keys here must match the ones getIntentData reads; if the
     * admin flag is missing there, it defaults to false.
     */
    public static void actionStart(Context context, String lockType, String lockId,
                                   boolean isDeviceAdmin) {
        Intent intent = new Intent(context, LockFingerprintManageActivity.class);
        intent.putExtra("key_lock_type", lockType);
        intent.putExtra("key_lock_id", lockId);
        intent.putExtra("key_account_device_admin", isDeviceAdmin);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_listview_refresh;
    }

    @Override
    protected void getIntentData() {
        mLockType = mIntent.getStringExtra("key_lock_type");
        mLockId = mIntent.getStringExtra("key_lock_id");
        mIsDeviceAdmin = mIntent.getBooleanExtra("key_account_device_admin", false);
    }

    @Override
    protected void initView() {
        TextView pageTitle= findView(R.id.page_title);
        pageTitle.setText(R.string.fingerprint_manage);
        findView(R.id.page_action).setVisibility(View.GONE);

        mLlNoData = findView(R.id.layout_no_data);
        mListView = findView(R.id.list_view);
        // The adapter holds mFingerprintList itself, which is why the request callbacks update
        // that list and then call notifyDataSetChanged instead of handing over new data.
        mAdapter = new LockFingerprintListAdapter(this, mFingerprintList);
        mListView.setAdapter(mAdapter);

        mRefreshLayout = findView(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Every callback of requestFingerprintList stops the spinner started here, so a pull never
                // leaves it spinning.
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // The posted runnable turns the spinner on and starts the load from the
                        // layout's message queue, after onRefresh has returned.
                        mRefreshLayout.setRefreshing(true);
                        //加载数据
                        requestFingerprintList();
                    }
                });
            }
        });
    }

    @Override
    protected void initListener() {
        // Needs initView to have assigned mListView before this runs. A tap passes the entry's id,
        // alias, creation time formatted with "yyyy-MM-dd HH:mm" and forced flag, together with
        // the admin flag, to the detail screen.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LockFingerprint lockFingerprint = mFingerprintList.get(position);
                LockFingerprintDetailActivity.actionStart(LockFingerprintManageActivity.this,
                        mIsDeviceAdmin, lockFingerprint.getId(), lockFingerprint.getAlias(),
                        DateUtil.getDateToString(lockFingerprint.getCreateDate(),
                                "yyyy-MM-dd HH:mm"), lockFingerprint.isForced());
            }
        });

        // Returns true in every case, which consumes the long press so no item click follows it.
        // The confirm dialog appears only for a zigbee lock when the account is device admin;
        // otherwise the press does nothing.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                if ("val_lock_type_zigbee".equals(mLockType) && mIsDeviceAdmin) {
                    DialogUtil.showCommonDialog(LockFingerprintManageActivity.this, null,
                            getString(R.string.note_delete_fingerprint), getString(R.string.ok),
                            getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //确认删除指纹
                                    deleteFingerprint(position);
                                }
                            }, null);
                }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the list on first display and again after returning
        // from the detail screen.
        requestFingerprintList();
    }

    /**
     * Fetches all fingerprints for mLockId with the account token. On code 200 the list is cleared
     * and rebuilt from the data array, the no-data panel is shown when that array is null or
     * empty, and the adapter is notified. Any other code leaves both the list and the panel
     * unchanged.
     */
    private void requestFingerprintList() {
        RestClient.builder()
                .url("lock/fingerprint/list")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("lockId", mLockId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The spinner is stopped before parsing, so it is already off even if the
                        // body turns out not to be code 200.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        PeachLogger.d("LOCK_FINGERPRINT_LIST", response);
                        JSONObject bodyJson = JSON.parseObject(response);
                        int resultCode = bodyJson.getInteger("code");
                        if (resultCode == 200) {
                            JSONArray jsonArray = bodyJson.getJSONArray("data");
                            // Clearing comes before the null check, so a missing or empty data
                            // array leaves an empty list under the no-data panel rather than the
                            // previous rows.
                            mFingerprintList.clear();
                            if (jsonArray == null || jsonArray.isEmpty()) {
                                mLlNoData.setVisibility(View.VISIBLE);
                            } else {
                                mLlNoData.setVisibility(View.GONE);
                                for (int index = 0, length = jsonArray.size(); index < length; index++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                                    LockFingerprint lockFingerprint = new LockFingerprint();
                                    lockFingerprint.setId(jsonObject.getString("id"));
                                    lockFingerprint.setLockId(jsonObject.getString("lockId"));
                                    lockFingerprint.setFingerprintNo(jsonObject.getString("fingerprintNo"));
                                    lockFingerprint.setCreateDate(jsonObject.getLong("createDate"));
                                    lockFingerprint.setDeleted(jsonObject.getBoolean("deleted"));
                                    lockFingerprint.setAlias(jsonObject.getString("alias"));
                                    lockFingerprint.setForced(jsonObject.getBoolean("forced"));
                                    mFingerprintList.add(lockFingerprint);
                                }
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

    /**
     * Deletes the fingerprint at position, reading its id from mFingerprintList when the request
     * is built. Code 200 removes that position locally and notifies the adapter. Codes 951, 952
     * and 953 show the admin-only, owner-only and no-remote-delete notes. Any other code, a
     * failure or an error calls toastFail.
     */
    private void deleteFingerprint(final int position) {
        RestClient.builder()
                .url("lock/fingerprint/delete")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("id", mFingerprintList.get(position).getId())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("LOCK_ZIGBEE_DELETE_FINGERPRINT", response);
                        JSONObject bodyJson = JSON.parseObject(response);
                        int resultCode = bodyJson.getInteger("code");
                        if (resultCode == 200) {
                            toastSuccess();
                            // Removal uses the position captured at the long press, so the list
                            // must still be in the order it had when the dialog was opened.
                            mFingerprintList.remove(position);
                            mAdapter.notifyDataSetChanged();

                            // Example: deleting the only entry of a one-item list leaves it empty,
                            // so the no-data panel comes back without another request.
                            if (mFingerprintList.isEmpty()) {
                                mLlNoData.setVisibility(View.VISIBLE);
                            }
                        } else if (resultCode == 951) {
                            toast(R.string.note_only_admin_can_operate);
                        } else if (resultCode == 952) {
                            toast(R.string.note_only_owner_can_operate);
                        } else if (resultCode == 953) {
                            toast(R.string.note_device_not_support_remote_delete);
                        } else {
                            toastFail();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Both a network failure and an error fall back to the generic failure
                        // toast and leave the list untouched.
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
