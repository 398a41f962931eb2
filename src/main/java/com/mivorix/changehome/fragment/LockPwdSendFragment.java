/*
 * Fragment for one tab of a lock's passcode screen: it asks the server for a one-time, permanent
 * or time-limited passcode, lets the user name it, and posts it back to be saved. After saving, it
 * can share the text through a bottom share dialog. Becoming visible resets the hour-rounded time
 * window and fetches a passcode. The generate label fetches again, and the OK button runs
 * checkForm and then addPwd. Fetching or picking a time changes mCurPwd and mIsPwdAdded, and
 * addPwd stamps mCreateTime, which the share text later reads. showShareDialog must run before the
 * cancel label or a grid item is handled, because both close mShareDialog.
 */
package com.mivorix.changehome.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.line.Line;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.whatsapp.WhatsApp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.mivorix.changehome.R;
import com.mivorix.changehome.adapter.SharePlatformAdapter;
import com.mivorix.changehome.base.BaseFragment;
import com.mivorix.changehome.entity.ShareAction;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.ui.MyGridView;
import com.mivorix.changehome.util.date.DateUtil;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;
import com.mivorix.changehome.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

public class LockPwdSendFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Bundle key for the tab index; the lock id and name use literal keys that getIntentData must
     * match exactly.
     */
    private static final String KEY_TAB_INDEX = "key_passcode_type";

    private TextView mTvPwd;
    private TextView mTvGenerate;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private EditText mEtName;
    private LinearLayout mLlTime;
    private LinearLayout mLlForced;
    private Switch mSwitch;
    private Button mBtnOk;

    /**
     * Tab 0, 1 or 2 selects the endpoints, the visible rows and the share template; any other
     * value leaves the URL empty.
     */
    private int mCurTabIndex;
    private String mLockId;
    /**
     * Last passcode returned with code 200. It is cleared when a time is picked, and checkForm
     * tests it instead of the label text.
     */
    private String mCurPwd;
    /**
     * True only after an add request returns 200; a new fetch or a time pick sets it back to
     * false.
     */
    private boolean mIsPwdAdded;

    private TimePickerView mTimePicker;
    /**
     * Window bounds in milliseconds, always parsed back from the hour-formatted labels so they
     * match what the user sees.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Set when addPwd starts and printed as the start time in the one-time and permanent share
     * texts.
     */
    private long mCreateTime;

    private List<ShareAction> mShareActions = new ArrayList<>();
    /**
     * Share template selector derived from the tab in initUI: 0 gives 3, 1 gives 2, 2 gives 1, and
     * 0 matches no template.
     */
    private int mPwdType;
    private String mLockName;
    /**
     * Null until showShareDialog runs; onClick and onItemClick call cancel on it.
     */
    private AlertDialog mShareDialog;

    /**
     * Packs the tab index, lock id and lock name into arguments that getIntentData later reads
     * from mBundle.
     */
    public static LockPwdSendFragment newInstance(int tabIndex, String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TAB_INDEX, tabIndex);
        bundle.putString("key_lock_id", id);
        bundle.putString("key_lock_name", name);
        LockPwdSendFragment fragment = new LockPwdSendFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each time the tab becomes visible, the window resets to now through now plus a day and a
     * fresh passcode is requested, replacing any shown one.
     */
    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            initTimePicker();
            getPwd();
        }
    }

    /**
     * With no bundle, the tab index keeps its default 0 and the id and name stay null.
     */
    @Override
    protected void getIntentData() {
        if (mBundle != null) {
            mCurTabIndex = mBundle.getInt(KEY_TAB_INDEX, 0);
            mLockId = mBundle.getString("key_lock_id");
            mLockName = mBundle.getString("key_lock_name");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lock_pwd_send;
    }

    @Override
    protected void initView() {
        mTvPwd = findView(R.id.tv_lock_send_pwd);
        mTvGenerate = findView(R.id.tv_lock_send_pwd_generate);
        mTvStartTime = findView(R.id.tv_lock_send_pwd_start_time);
        mTvEndTime = findView(R.id.tv_lock_send_pwd_end_time);
        mEtName = findView(R.id.et_lock_send_pwd_name);
        mLlTime = findView(R.id.ll_lock_send_pwd_time);
        mLlForced = findView(R.id.ll_lock_send_pwd_forced);
        mSwitch = findView(R.id.switch_lock_send_pwd_forced);
        mBtnOk = findView(R.id.btn_lock_send_pwd);
        initUI();
    }

    /**
     * Tab 0 hides both the time and forced rows, tab 1 keeps only the forced switch, and tab 2
     * keeps only the time row.
     */
    private void initUI() {
        switch (mCurTabIndex) {
            case 0:
                mPwdType = 3;
                mLlTime.setVisibility(View.GONE);
                mLlForced.setVisibility(View.GONE);
                break;
            case 1:
                mPwdType = 2;
                mLlTime.setVisibility(View.GONE);
                break;
            case 2:
                mPwdType = 1;
                mLlForced.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        // The current moment is both the picker's initial date and its lower bound, so earlier
        // dates cannot be chosen; only year, month, day and hour columns are shown.
        selectedDate.set(selectedDate.get(Calendar.YEAR),
                selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DATE),
                selectedDate.get(Calendar.HOUR_OF_DAY),
                selectedDate.get(Calendar.MINUTE));

        // The default end is 86400000 ms, 24 hours, after the start. At 14:37 the labels read hour
        // 14 with ":00" on today and tomorrow, and parsing them back sets both bounds to exactly
        // 14:00.
        mStartTime = DateUtil.getCurTimeMillis();
        mEndTime = mStartTime + 86400000L;
        mTvStartTime.setText(DateUtil.getDateToString(mStartTime, "yyyy-MM-dd HH:00"));
        mTvEndTime.setText(DateUtil.getDateToString(mEndTime, "yyyy-MM-dd HH:00"));
        mStartTime = DateUtil.getStringToDate(mTvStartTime.getText().toString(), "yyyy-MM-dd HH:00");
        mEndTime = DateUtil.getStringToDate(mTvEndTime.getText().toString(), "yyyy-MM-dd HH:00");

        //时间选择器
        mTimePicker = new TimePickerBuilder(getHoldingActivity(), new OnTimeSelectListener() {
            // One listener serves both labels, because the picker passes back the view given to
            // show(v). Any pick drops the current passcode, since it was generated for the old
            // window. Clearing the label also disables OK through its text watcher.
            @Override
            public void onTimeSelect(Date date, View v) {
                mCurPwd = null;
                mTvPwd.setText("");
                mIsPwdAdded = false;
                TextView tv = (TextView) v;
                tv.setText(DateUtil.getDateToString(date, "yyyy-MM-dd HH:00"));
                switch (v.getId()) {
                    case R.id.tv_lock_send_pwd_start_time:
                        mStartTime = DateUtil.getStringToDate(mTvStartTime.getText().toString(), "yyyy-MM-dd HH:00");
                        break;
                    case R.id.tv_lock_send_pwd_end_time:
                        mEndTime = DateUtil.getStringToDate(mTvEndTime.getText().toString(), "yyyy-MM-dd HH:00");
                        break;
                    default:
                        break;
                }
            }
        }).setType(new boolean[]{true, true, true, true, false, false})
                .setSubmitText(getResources().getString(R.string.ok))
                .setCancelText(getResources().getString(R.string.cancel))
                .setDate(selectedDate)
                .setRangDate(selectedDate, null)
                .build();
    }

    /**
     * The two watchers each read the other field, so OK is enabled only while both the name and
     * the passcode label hold non-blank text, whichever changed last.
     */
    @Override
    protected void initListener() {
        mTvGenerate.setOnClickListener(this);
        mTvStartTime.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);

        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mBtnOk.setEnabled(!StringUtil.isBlank(s.toString().trim()) && !StringUtil.isBlank(mTvPwd.getText().toString()));
            }
        });

        mTvPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mBtnOk.setEnabled(!StringUtil.isBlank(s.toString().trim()) && !StringUtil.isBlank(mEtName.getText().toString()));
            }
        });
    }

    /**
     * Also receives the share dialog's cancel label, which showShareDialog wires to this fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_lock_send_pwd_generate:
                // Only the time-limited tab checks the window before fetching. Equal times are
                // rejected too, for example 14:00 to 14:00.
                if (mCurTabIndex == 2 && mStartTime >= mEndTime) {
                    toast(R.string.note_time_start_greater_than_end);
                } else {
                    getPwd();
                }
                break;
            case R.id.tv_lock_send_pwd_start_time:
            case R.id.tv_lock_send_pwd_end_time:
                mTimePicker.show(v);
                break;
            case R.id.btn_lock_send_pwd:
                if (checkForm()) {
                    addPwd();
                }
                break;
            case R.id.tv_dialog_share_cancel:
                mShareDialog.cancel();
                break;
            default:
                break;
        }
    }

    /**
     * Sends a GET with the lock id and account token to the tab's endpoint. Only the time-limited
     * tab adds the window, formatted to the hour without minutes.
     */
    private void getPwd() {
        String url;
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("lockId", mLockId);
        params.put("token", PeachPreference.getAccountToken());
        switch (mCurTabIndex) {
            case 0:
                url = "lock/password/once/get";
                break;
            case 1:
                url = "lock/password/permanent/get";
                break;
            case 2:
                //临时密码的时间限定只精确到小时
                url = "lock/password/timelimit/get";
                params.put("beginTimeString", DateUtil.getDateToString(mStartTime, "yyyy-MM-dd HH"));
                params.put("endTimeString", DateUtil.getDateToString(mEndTime, "yyyy-MM-dd HH"));
                break;
            default:
                url = "";
                break;
        }

        // The request shows a loader on the holding activity. Parse results, transport failures
        // and error callbacks all come back into this fragment's views.
        RestClient.builder()
                .url(url)
                .loader(getHoldingActivity())
                .params(params)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject object = JSON.parseObject(response);
                        int code = object.getInteger("code");
                        PeachLogger.d("LOCK_PWD_GET", String.valueOf(code));
                        // The same code means different things per tab. For example, 951 means a
                        // bad window on tab 2 and a deleted lock elsewhere. Codes 955 and 956 show
                        // nothing on tabs 0 and 1.
                        switch (code) {
                            case 200:
                                // A new passcode is not yet saved on the server, so the added flag
                                // is reset here.
                                mCurPwd = object.getString("data");
                                mTvPwd.setText(mCurPwd);
                                mIsPwdAdded = false;
                                break;
                            case 951:
                                if (mCurTabIndex == 2) {
                                    toast(R.string.note_time_start_greater_than_end);
                                } else {
                                    toast(R.string.note_lock_deleted);
                                }
                                break;
                            case 952:
                                if (mCurTabIndex == 2) {
                                    // The label can hold a failure message. That enables OK if a
                                    // name is typed, but checkForm still tests mCurPwd.
                                    mTvPwd.setText(R.string.note_get_pwd_fail);
                                    toastFail();
                                } else {
                                    toast(R.string.note_only_admin_can_operate);
                                }
                                break;
                            case 953:
                                if (mCurTabIndex == 2) {
                                    mTvPwd.setText(R.string.note_pwd_validity_cant_over_one_year);
                                } else {
                                    toast(R.string.note_only_owner_can_operate);
                                }
                                break;
                            case 955:
                                if (mCurTabIndex == 2) {
                                    toast(R.string.note_lock_deleted);
                                }
                                break;
                            case 956:
                                //只有管理员能获取密码
                                if (mCurTabIndex == 2) {
                                    mTvPwd.setText(R.string.note_get_pwd_fail);
                                    toast(R.string.note_only_admin_can_operate);
                                }
                                break;
                            case 957:
                                if (mCurTabIndex == 2) {
                                    toast(R.string.note_generate_passcode_same_period);
                                } else {
                                    toast(R.string.note_operation_frequent);
                                }
                                break;
                            default:
                                mTvPwd.setText(R.string.note_get_pwd_fail);
                                toastFail();
                                break;
                        }
                    }
                })
                .failure(new IFailure() {
                    // Transport failure: the label shows the failure text and mCurPwd keeps
                    // whatever it held before.
                    @Override
                    public void onFailure() {
                        mTvPwd.setText(R.string.note_get_pwd_fail);
                        toastFail();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        mTvPwd.setText(R.string.note_get_pwd_fail);
                        toastFail();
                    }
                })
                .build()
                .get();
    }

    /**
     * mCreateTime is stamped before the request is sent, whether or not the add succeeds. The
     * alias is the raw name text, untrimmed.
     */
    private void addPwd() {
        mCreateTime = DateUtil.getCurTimeMillis();
        String url;
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("lockId", mLockId);
        params.put("token", PeachPreference.getAccountToken());
        params.put("password", mCurPwd);
        params.put("alias", mEtName.getText().toString());
        switch (mCurTabIndex) {
            case 0:
                url = "lock/password/once/add";
                break;
            case 1:
                url = "lock/password/permanent/add";
                // Only the permanent tab sends the forced switch state, as 1 when on and 0 when
                // off.
                params.put("forced", mSwitch.isChecked() ? 1 : 0);
                break;
            case 2:
                url = "lock/password/timelimit/add";
                // Uses the same hour-level formatting as getPwd, so the saved window matches the
                // one the passcode was generated for.
                params.put("beginTimeString", DateUtil.getDateToString(mStartTime, "yyyy-MM-dd HH"));
                params.put("endTimeString", DateUtil.getDateToString(mEndTime, "yyyy-MM-dd HH"));
                break;
            default:
                url = "";
                break;
        }

        RestClient.builder()
                .url(url)
                .loader(getHoldingActivity())
                .params(params)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("LOCK_PWD_GET", response);
                        JSONObject object = JSON.parseObject(response);
                        int code = object.getInteger("code");
                        // Result codes differ from the fetch endpoint: here 954 means the lock was
                        // deleted and 955 means admin only.
                        switch (code) {
                            case 200:
                                // Callers can read this through isPwdAdded, for example before
                                // offering the share dialog.
                                mIsPwdAdded = true;
                                toast(R.string.note_pwd_add_success);
                                break;
                            case 954:
                                //锁已经被删除
                                toast(R.string.note_lock_deleted);
                                break;
                            case 955:
                                //只有管理员能添加密码
                                toast(R.string.note_only_admin_can_operate);
                                break;
                            case 956:
                                toast(R.string.note_only_owner_can_operate);
                                break;
                            case 957:
                                //密码已经存在
                                toast(R.string.note_pwd_already_exist);
                                break;
                            default:
                                toastFail();
                                break;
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
     * True from a successful add until the next fetch or time pick.
     */
    public boolean isPwdAdded() {
        return mIsPwdAdded;
    }

    /**
     * Runs every check without stopping early, so several toasts can appear for one tap. It
     * returns false if any check failed.
     */
    public boolean checkForm() {
        boolean isOk = true;
        if (StringUtil.isBlank(mCurPwd)) {
            toast(R.string.note_get_pwd_first);
            isOk = false;
        }

        if (StringUtil.isBlank(mEtName.getText().toString())) {
            toast(R.string.name_the_passcode);
            isOk = false;
        }

        // Same window rule as the generate label: the start must be strictly before the end.
        if (mCurTabIndex == 2 && mStartTime >= mEndTime) {
            toast(R.string.note_time_start_greater_than_end);
            isOk = false;
        }
        return isOk;
    }

    /**
     * Builds a fresh dialog on each call. The layout is set on the window after show(), because
     * AlertDialog installs its own content when shown, and that would replace a layout set
     * earlier.
     */
    public void showShareDialog() {
        mShareDialog = new AlertDialog.Builder(getHoldingActivity()).create();
        mShareDialog.show();
        Window window = mShareDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_share);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.anim_panel_up_from_bottom); //添加动画
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度铺满屏幕
            // Assigning flags replaces every existing window flag with dim-behind alone; a dim
            // amount of 0.5 darkens the screen behind by half.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);

            // Rebuilt on each call. The order here defines the grid positions that onItemClick
            // reads back from this same list.
            mShareActions.clear();
            mShareActions.add(new ShareAction(ShareAction.Platform.MESSAGE, R.drawable.ic_share_sms, R.string.share_message));
            mShareActions.add(new ShareAction(ShareAction.Platform.EMAIL, R.drawable.ic_share_email, R.string.share_email));
            mShareActions.add(new ShareAction(ShareAction.Platform.WECHAT, R.drawable.ic_share_wechat, R.string.share_wechat));
            mShareActions.add(new ShareAction(ShareAction.Platform.WHATSAPP, R.drawable.ic_share_whatsapp, R.string.share_whatsapp));
            mShareActions.add(new ShareAction(ShareAction.Platform.LINE, R.drawable.ic_share_line, R.string.share_line));
            mShareActions.add(new ShareAction(ShareAction.Platform.ZALO, R.drawable.ic_share_zalo, R.string.share_zalo));
            MyGridView gridView = window.findViewById(R.id.gv_share);
            gridView.setAdapter(new SharePlatformAdapter(getHoldingActivity(), mShareActions));
            gridView.setOnItemClickListener(this);
            // Cancel is routed through this fragment's onClick, which closes mShareDialog.
            window.findViewById(R.id.tv_dialog_share_cancel).setOnClickListener(this);
        }
    }

    /**
     * The position indexes mShareActions, the list the adapter was built from. The dialog is
     * closed before the share starts.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShareAction shareItem = mShareActions.get(position);
        mShareDialog.cancel();

        switch (shareItem.getPlatform()) {
            case MESSAGE:
                showShare(ShortMessage.NAME);
                break;
            case EMAIL:
                showShare(Email.NAME);
                break;
            case WECHAT:
                showShare(Wechat.NAME);
                break;
            case WHATSAPP:
                showShare(WhatsApp.NAME);
                break;
            case LINE:
                showShare(Line.NAME);
                break;
            // This platform uses a plain ACTION_SEND text intent. Any exception, such as no
            // activity to handle it, is printed and ignored.
            case ZALO:
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, getShareContent());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shares plain text titled with the app name; passing a null listener means no result callback
     * is received.
     */
    private void showShare(String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(getString(R.string.app_name));
        sp.setText(getShareContent());
        sp.setShareType(Platform.SHARE_TEXT);
        platform.setPlatformActionListener(null);
        platform.share(sp);
    }

    /**
     * Template by mPwdType. The one-time and permanent texts take their start from mCreateTime,
     * while the period text copies both time labels. Types outside 1 to 3 return an empty string.
     */
    private String getShareContent() {
        String content = "";
        switch (mPwdType) {
            case 3:
                content = getString(R.string.hello_here_is_your_password) + mCurPwd + "\n"
                        + getString(R.string.start_time) + getString(R.string.symbol_colon)
                        + DateUtil.getDateToString(mCreateTime, "yyyy-MM-dd HH:mm") + "\n"
                        + getString(R.string.type) + getString(R.string.symbol_colon) + getString(R.string.one_time) + "\n"
                        + getString(R.string.lock_name) + getString(R.string.symbol_colon) + mLockName + "\n\n"
                        + getString(R.string.to_unlock_press_no_password_no) + "\n\n"
                        + getString(R.string.note_no_key_bottom_right_dont_share_password);
                break;
            case 2:
                content = getString(R.string.hello_here_is_your_password) + mCurPwd + "\n"
                        + getString(R.string.start_time) + getString(R.string.symbol_colon)
                        + DateUtil.getDateToString(mCreateTime, "yyyy-MM-dd HH:mm") + "\n"
                        + getString(R.string.type) + getString(R.string.symbol_colon) + getString(R.string.permanent) + "\n"
                        + getString(R.string.lock_name) + getString(R.string.symbol_colon) + mLockName + "\n\n"
                        + getString(R.string.to_unlock_press_no_password_no) + "\n\n"
                        + getString(R.string.note_no_key_bottom_right_dont_share_password);
                break;
            case 1:
                content = getString(R.string.hello_here_is_your_password) + mCurPwd + "\n"
                        + getString(R.string.start_time) + getString(R.string.symbol_colon) + mTvStartTime.getText().toString() + "\n"
                        + getString(R.string.end_time) + getString(R.string.symbol_colon) + mTvEndTime.getText().toString() + "\n"
                        + getString(R.string.type) + getString(R.string.symbol_colon) + getString(R.string.period) + "\n"
                        + getString(R.string.lock_name) + getString(R.string.symbol_colon) + mLockName + "\n\n"
                        + getString(R.string.to_unlock_press_no_password_no) + "\n\n"
                        + getString(R.string.note_no_key_bottom_right_dont_share_password);
                break;
            default:
                break;
        }
        return content;
    }
}
