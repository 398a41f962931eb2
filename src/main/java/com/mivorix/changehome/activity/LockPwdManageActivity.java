/*
 * Shows a lock's passwords in a pull-to-refresh list loaded from the server with
 * lock/password/list, and lets a device admin delete one by long-pressing it. For a zigbee-type
 * lock only entries flagged isLocal can be deleted, through a single server call to
 * lock/password/remote/delete. For a bluetooth-type lock the password is first erased on the lock
 * itself through MyApplication.sPPLOCK and the shared MyApplication.bleSession, and the server
 * record is removed only after the lock reports success. mPwdList is the one list shared by the
 * adapter and every callback, and deletion callbacks remove rows from it by the position captured
 * at long-press time.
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
import com.mivorix.changehome.adapter.LockPwdListAdapter;
import com.mivorix.changehome.app.MyApplication;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.entity.LockKey;
import com.mivorix.changehome.entity.LockPwd;
import com.mivorix.changehome.entity.Operation;
import com.mivorix.changehome.lock.ILockDeleteKeyboardPwd;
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
 * 锁密码管理界面
 */

public class LockPwdManageActivity extends BaseActivity {

    private LinearLayout mLlNoData;
    private ListView mListView;
    private LockPwdListAdapter mAdapter;
    /**
     * Compared against "val_lock_type_zigbee" and "val_lock_type_bluetooth" to pick the deletion
     * path; any other value means a long press deletes nothing.
     */
    private String mLockType;
    private String mLockId;
    /**
     * Deletion is offered only when true; it defaults to false when the extra is absent.
     */
    private boolean mIsDeviceAdmin;
    /**
     * Read once when the activity is constructed; the bluetooth path uses this key's MAC and lock
     * id, not mLockId.
     */
    private LockKey mKey = MyApplication.CURRENT_KEY;
    /**
     * The same instance is handed to the adapter, so it is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<LockPwd> mPwdList = new ArrayList<>();
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * The extra keys written here must match the ones read in getIntentData.
     */
    public static void actionStart(Context context, String lockType, String lockId, boolean isDeviceAdmin) {
        Intent intent = new Intent(context, LockPwdManageActivity.class);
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
        TextView title = findView(R.id.page_title);
        title.setText(R.string.pwd_manage);

        findView(R.id.page_action).setVisibility(View.GONE);

        mLlNoData = findView(R.id.layout_no_data);
        mListView = findView(R.id.list_view);
        mAdapter = new LockPwdListAdapter(this, mPwdList);
        mListView.setAdapter(mAdapter);

        mRefreshLayout = findView(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turning on the spinner and starting the request are posted to the layout's queue
                // instead of being run inside the listener call.
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        requestPwdList();
                    }
                });
            }
        });
    }

    @Override
    protected void initListener() {
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // isLocal is a Boolean, so a null value from the server counts as not local and
                // the zigbee branch shows no dialog.
                Boolean isLocal = mPwdList.get(position).isLocal();
                if ("val_lock_type_zigbee".equals(mLockType) && mIsDeviceAdmin) {
                    if (isLocal != null && isLocal) {
                        DialogUtil.showCommonDialog(LockPwdManageActivity.this, null, getString(R.string.note_delete_pwd),
                                getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        zigbeeDeletePwd(position);
                                    }
                                }, null);
                    }
                } else if ("val_lock_type_bluetooth".equals(mLockType) && mIsDeviceAdmin) {
                    DialogUtil.showCommonDialog(LockPwdManageActivity.this, null, getString(R.string.note_delete_pwd),
                            getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LockPwd pwd = mPwdList.get(position);
                                    // Map the server's password type to the lock's keyboard password type
                                    int deviceKeyType;
                                    // For example, server type 1 becomes lock type 4, 2 stays 2, 3
                                    // becomes 1, and anything else becomes 0.
                                    switch (pwd.getType()) {
                                        case 1:
                                            deviceKeyType = 4;
                                            break;
                                        case 2:
                                            deviceKeyType = 2;
                                            break;
                                        case 3:
                                            deviceKeyType = 1;
                                            break;
                                        default:
                                            deviceKeyType = 0;
                                            break;
                                    }
                                    // The position goes along so the row can be removed after both
                                    // the lock and the server confirm.
                                    sdkDeletePwd(deviceKeyType, pwd.getPassword(), position);
                                }
                            }, null);
                }
                // Returning true consumes the long press in every branch, even when no dialog is
                // shown, so no ordinary item click follows it.
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        // Only the first load happens here; later loads come from the swipe gesture.
        requestPwdList();
    }

    /**
     * Fetches the passwords for mLockId with the account token and stops the refresh spinner on
     * success, failure and error alike. Only a code of 200 replaces the list contents; any other
     * code, a failure or an error leaves the list and the no-data view as they were.
     */
    private void requestPwdList() {
        RestClient.builder().url("lock/password/list")
                .loader(this).params("token", PeachPreference.getAccountToken()).params("lockId", mLockId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }

                        PeachLogger.d("LOCK_PWD_LIST", response);

                        JSONObject object = JSON.parseObject(response);
                        int code = object.getInteger("code");
                        if (code == 200) {
                            JSONArray array = object.getJSONArray("data");
                            // The list is emptied before the data check, so an empty or missing
                            // array leaves no stale rows and shows the no-data view.
                            mPwdList.clear();
                            if (array == null || array.isEmpty()) {
                                mLlNoData.setVisibility(View.VISIBLE);
                            } else {
                                mLlNoData.setVisibility(View.GONE);
                                int size = array.size();
                                for (int i = 0; i < size; i++) {
                                    JSONObject itemObj = array.getJSONObject(i);
                                    LockPwd pwd = new LockPwd();
                                    pwd.setId(itemObj.getString("id"));
                                    pwd.setAlias(itemObj.getString("alias"));
                                    pwd.setPassword(itemObj.getString("password"));
                                    pwd.setLockId(itemObj.getString("lockId"));
                                    // This type later decides the keyboard password type sent to a
                                    // bluetooth lock.
                                    pwd.setType(itemObj.getInteger("type"));
                                    pwd.setCreateDate(itemObj.getLong("createDate"));
                                    pwd.setForced(itemObj.getBoolean("forced"));
                                    pwd.setBeginDate(itemObj.getLong("beginDate"));
                                    pwd.setEndDate(itemObj.getLong("endDate"));
                                    // This flag alone decides whether a zigbee-lock row can be
                                    // deleted.
                                    pwd.setLocal(itemObj.getBoolean("isLocal"));
                                    pwd.setStatus(itemObj.getInteger("status"));
                                    mPwdList.add(pwd);
                                }
                            }
                            // Runs for both the empty and the filled case, so the view always
                            // reflects the cleared or rebuilt list.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Failure and error only stop the spinner, with no message shown.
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
                }).build().get();
    }

    /**
     * Deletes the password on the server by its id, without touching the lock directly. On code
     * 200 the row is removed locally instead of reloading the list. Codes 951 to 954 each show
     * their own message, and any other code, failure or error shows the generic failure toast.
     */
    private void zigbeeDeletePwd(final int position) {
        RestClient.builder().url("lock/password/remote/delete").loader(this)
                .params("token", PeachPreference.getAccountToken()).params("passwordId", mPwdList.get(position).getId())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("LOCK_ZIGBEE_DELETE_PWD", response);
                        JSONObject object = JSON.parseObject(response);
                        int code = object.getInteger("code");
                        if (code == 200) {
                            toastSuccess();
                            mPwdList.remove(position);
                            mAdapter.notifyDataSetChanged();
                            // Once the last row is removed, the no-data view is shown again.
                            if (mPwdList.isEmpty()) {
                                mLlNoData.setVisibility(View.VISIBLE);
                            }
                        } else if (code == 951) {
                            toast(R.string.note_only_admin_can_operate);
                        } else if (code == 952) {
                            toast(R.string.note_only_owner_can_operate);
                        } else if (code == 953) {
                            toast(R.string.note_device_not_support_remote_delete);
                        } else if (code == 954) {
                            toast(R.string.note_pwd_not_support_remote_delete);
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
                .build().get();
    }

    /**
     * If the lock is already connected, the callback is registered and the delete command is sent
     * at once. Otherwise the MAC is stored in bleSession, the callback and pending operation are
     * recorded there, and only a connect is started here, with no delete call in this method.
     */
    private void sdkDeletePwd(int deviceKeyType, String password, final int position) {
        // The loading indicator is stopped only in the lock callback, on success or failure.
        showLoading();
        if (MyApplication.sPPLOCK.isConnected(mKey.getLockMac())) {
            // The callback and operation data are set before the command is sent, so the listener
            // is already in place when the lock answers.
            setDeletePwdCallback(deviceKeyType, password, position);
            MyApplication.sPPLOCK.deleteKeyboardPwd(PeachPreference.getAccountToken(), mKey.getLockId(), deviceKeyType, password);
        } else {
            MyApplication.bleSession.setLockMac(mKey.getLockMac());
            setDeletePwdCallback(deviceKeyType, password, position);
            MyApplication.sPPLOCK.connect(mKey.getLockMac());
        }
    }

    private void setDeletePwdCallback(int deviceKeyType, String password, final int position) {
        // Writes the operation, keyboard password type and password into the application-wide
        // bleSession, replacing whatever an earlier operation left there.
        MyApplication.bleSession.setOperation(Operation.DELETE_KEYBOARD_PWD);
        MyApplication.bleSession.setKeyboardPwdType(deviceKeyType);
        MyApplication.bleSession.setKeyboardPwd(password);
        MyApplication.bleSession.setILockDeleteKeyboardPwd(new ILockDeleteKeyboardPwd() {
            @Override
            public void onSuccess() {
                // The lock callback may arrive off the UI thread, so the view updates are moved
                // onto it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        // The server record is deleted only after the lock succeeds; a lock
                        // failure leaves both the server record and the list unchanged.
                        requestDeleteKeyboardPwd(position);
                    }
                });
            }

            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        toast(R.string.operation_fail);
                    }
                });
            }
        });
    }

    /**
     * Removes the server record after the lock has erased the password, using a different endpoint
     * from the zigbee path. Its codes also mean different things: here 951 means the password was
     * already deleted, 952 admin only and 953 owner only.
     */
    private void requestDeleteKeyboardPwd(final int position) {
        RestClient.builder().url("lock/password/delete")
                .loader(this).params("token", PeachPreference.getAccountToken()).params("passwordId", mPwdList.get(position).getId())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("LOCK_PWD_DELETE", response);
                        JSONObject object = JSON.parseObject(response);
                        int code = object.getInteger("code");
                        if (code == 200) {
                            toastSuccess();
                            mPwdList.remove(position);
                            mAdapter.notifyDataSetChanged();
                            // Once the last row is removed, the no-data view is shown again.
                            if (mPwdList.isEmpty()) {
                                mLlNoData.setVisibility(View.VISIBLE);
                            }
                        } else if (code == 951) {
                            toast(R.string.note_pwd_deleted);
                        } else if (code == 952) {
                            toast(R.string.note_only_admin_can_operate);
                        } else if (code == 953) {
                            toast(R.string.note_only_owner_can_operate);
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
                .build().get();
    }
}
