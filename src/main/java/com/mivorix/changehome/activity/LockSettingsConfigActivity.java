/*
 * Lets the user edit one smart-lock setting: nearby-sensor activation, doorbell sound,
 * notification volume, language or two-factor verification. The action-type extra picks which one,
 * and every switch in the class branches on it. actionStart packs the lock id and current values
 * into extras, getIntentData copies them into fields, and initView binds the widgets and calls
 * initUI to show the matching controls. For the four list settings, a bottom options picker writes
 * the chosen position back into a field. Saving posts that field or the switch state to a
 * per-setting endpoint and closes the screen when the reply code is 200.
 */
package com.mivorix.changehome.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * A single screen reused for five settings; the action type string selects the mode, and fields
 * hold the edited value until save sends it.
 */
public class LockSettingsConfigActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row holding the on/off switch; hidden in the doorbell, volume and language modes, where a
     * switch has no meaning.
     */
    private LinearLayout mLlSwitch;
    private LinearLayout mLlContent;
    /**
     * Built by initPickerView only in the four list modes, so it stays null in the two-factor
     * mode.
     */
    private OptionsPickerView mPickerView;
    private TextView mTvTitle;
    private TextView mTvSave;
    private TextView mTvSwitchTitle;
    private TextView mTvType;
    private TextView mTvContent;
    private Switch mSwitch;
    private Button mBtn;
    private String mLockId;
    private String mActionType;
    /**
     * Distance code: 1 far, 2 middle, 3 near, matching picker positions 0 to 2 plus one.
     */
    private int mActiveDistance;
    private boolean mIsActiveNear;
    /**
     * Current doorbell sound number, 1 meaning the default sound; before any pick it is also the
     * highest sound number listed in the picker.
     */
    private int mDoorBellSound;
    /**
     * Volume code: 1 high, 2 middle, 3 low, again picker position plus one.
     */
    private int mNotifyVolume;
    /**
     * Either "CN" or "EN" after a pick; whatever string the caller passed until then.
     */
    private String mLanguage;
    private boolean mIsDoubleVerify;

    /**
     * Starts this screen with the lock's current values so it opens showing them; actionType must
     * be one of the "val_zigbee_settings_" strings, or no controls are set up and save posts to an
     * empty url.
     */
    public static void actionStart(Context context, String lockId, String actionType, boolean isActiveNear,
                                   int activeDistance, int doorBellSound, int notifyVolume,
                                   String language, boolean isDoubleVerify) {
        Intent intent = new Intent(context, LockSettingsConfigActivity.class);
        intent.putExtra("key_lock_id", lockId);
        intent.putExtra("key_zigbee_settings_type", actionType);
        intent.putExtra("key_zigbee_settings_active_near", isActiveNear);
        intent.putExtra("key_zigbee_settings_active_distance", activeDistance);
        intent.putExtra("key_zigbee_settings_door_bell_sound", doorBellSound);
        intent.putExtra("key_zigbee_settings_notify_volume", notifyVolume);
        intent.putExtra("key_zigbee_settings_language", language);
        intent.putExtra("key_zigbee_settings_double_verify", isDoubleVerify);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_settings_config;
    }

    @Override
    protected void getIntentData() {
        // Missing int extras fall back to 0 and booleans to false, which leaves the content label
        // unset because no case handles 0.
        mLockId = mIntent.getStringExtra("key_lock_id");
        mActionType = mIntent.getStringExtra("key_zigbee_settings_type");
        mIsActiveNear = mIntent.getBooleanExtra("key_zigbee_settings_active_near", false);
        mActiveDistance = mIntent.getIntExtra("key_zigbee_settings_active_distance", 0);
        mDoorBellSound = mIntent.getIntExtra("key_zigbee_settings_door_bell_sound", 0);
        mNotifyVolume = mIntent.getIntExtra("key_zigbee_settings_notify_volume", 0);
        mLanguage = mIntent.getStringExtra("key_zigbee_settings_language");
        mIsDoubleVerify = mIntent.getBooleanExtra("key_zigbee_settings_double_verify", false);
    }

    @Override
    protected void initView() {
        // page_title and page_action belong to the shared page header; the action text becomes the
        // save button.
        mTvTitle = findView(R.id.page_title);
        mTvSave = findView(R.id.page_action);
        mTvSave.setText(R.string.save);
        mTvSwitchTitle = findView(R.id.tv_lock_settings_active_near);
        mTvType = findView(R.id.tv_lock_settings_type);
        mTvContent = findView(R.id.tv_lock_settings_content);
        mLlSwitch = findView(R.id.ll_lock_settings_switch);
        mLlContent = findView(R.id.ll_lock_settings_content);
        mSwitch = findView(R.id.switch_lock_settings);
        mBtn = findView(R.id.btn_lock_settings);
        // initUI reads the fields filled by getIntentData, so those extras must already be copied
        // in when initView runs.
        initUI();
    }

    private void initUI() {
        // mActionType must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (mActionType) {
            case "val_zigbee_settings_active_near":
                mTvTitle.setText(R.string.nearby_sensor);
                mSwitch.setChecked(mIsActiveNear);
                // The distance row and picker button only make sense while the sensor is on, so
                // both follow the initial switch state.
                mLlContent.setVisibility(mIsActiveNear ? View.VISIBLE : View.GONE);
                mBtn.setVisibility(mIsActiveNear ? View.VISIBLE : View.GONE);
                switch (mActiveDistance) {
                    case 1:
                        mTvContent.setText(R.string.far);
                        break;
                    case 2:
                        mTvContent.setText(R.string.middle);
                        break;
                    case 3:
                        mTvContent.setText(R.string.near);
                        break;
                    default:
                        break;
                }
                initPickerView();
                break;

            case "val_zigbee_settings_door_bell_sound":
                mTvTitle.setText(R.string.door_bell_sound);
                mLlSwitch.setVisibility(View.GONE);
                mTvType.setText(R.string.current_bell_sound);
                // Sound 1 is labelled as the default sound; any other number, for example 3, is
                // shown through the bell_sound_num format as sound 3.
                if (mDoorBellSound == 1) {
                    mTvContent.setText(R.string.bell_sound_default);
                } else {
                    mTvContent.setText(String.format(getString(R.string.bell_sound_num), mDoorBellSound));
                }
                mBtn.setText(R.string.select_bell_sound);
                initPickerView();
                break;

            case "val_zigbee_settings_notify_volume":
                mTvTitle.setText(R.string.door_bell_notify_volume);
                mLlSwitch.setVisibility(View.GONE);
                mTvType.setText(R.string.notify_volume);
                switch (mNotifyVolume) {
                    case 1:
                        mTvContent.setText(R.string.high);
                        break;
                    case 2:
                        mTvContent.setText(R.string.middle);
                        break;
                    case 3:
                        mTvContent.setText(R.string.low);
                        break;
                    default:
                        break;
                }
                mBtn.setText(R.string.select_volume);
                initPickerView();
                break;

            case "val_zigbee_settings_language":
                mTvTitle.setText(R.string.language_setting);
                mLlSwitch.setVisibility(View.GONE);
                mTvType.setText(R.string.current_language);
                // Only "CN" and "EN" get a label; this switch also throws on a null language, so
                // the language extra is required in this mode.
                switch (mLanguage) {
                    case "CN":
                        mTvContent.setText(R.string.language_chinese);
                        break;
                    case "EN":
                        mTvContent.setText(R.string.language_english);
                        break;
                    default:
                        break;
                }
                mBtn.setText(R.string.select_language);
                initPickerView();
                break;
            // Two-factor needs only the switch, so the content row and button are hidden and no
            // picker is built.
            case "val_zigbee_settings_double_verify":
                mTvTitle.setText(R.string.double_verify);
                mTvSwitchTitle.setText(R.string.double_verify);
                mSwitch.setChecked(mIsDoubleVerify);
                mLlContent.setVisibility(View.GONE);
                mBtn.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one picker whose options list is fixed here; option order must match the
     * index-to-code mapping in the select listener.
     */
    private void initPickerView() {
        List<String> optionList = new ArrayList<>();
        switch (mActionType) {
            case "val_zigbee_settings_active_near":
                optionList.add(getString(R.string.far));
                optionList.add(getString(R.string.middle));
                optionList.add(getString(R.string.near));
                break;

            case "val_zigbee_settings_door_bell_sound":
                optionList.add(getString(R.string.bell_sound_default));
                // Offers sounds 2 up to the current number after the default entry, so a current
                // value of 4 gives default, 2, 3, 4. A value of 0 or 1 gives only the default
                // entry, and later picks do not rebuild this list.
                for (int i = 2; i <= mDoorBellSound; i++) {
                    optionList.add(String.format(getString(R.string.bell_sound_num), i));
                }
                break;

            case "val_zigbee_settings_notify_volume":
                optionList.add(getString(R.string.high));
                optionList.add(getString(R.string.middle));
                optionList.add(getString(R.string.low));
                break;

            case "val_zigbee_settings_language":
                optionList.add(getString(R.string.language_chinese));
                optionList.add(getString(R.string.language_english));
                break;

            default:
                break;
        }
        //条件选择器初始化
        mPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // optionList is the list captured at build time, so the label always matches the
                // entry the user picked.
                mTvContent.setText(optionList.get(options1));
                switch (mActionType) {
                    case "val_zigbee_settings_active_near":
                        // Position plus one gives the code, for example "middle" at index 1
                        // becomes distance 2.
                        mActiveDistance = options1 + 1;
                        break;

                    case "val_zigbee_settings_door_bell_sound":
                        // For index 2 of the list default, 2, 3, 4 this yields sound 3, the same
                        // number shown in its label.
                        mDoorBellSound = options1 + 1;
                        break;

                    case "val_zigbee_settings_notify_volume":
                        mNotifyVolume = options1 + 1;
                        break;

                    case "val_zigbee_settings_language":
                        // Positions follow the option order above: 0 is Chinese, 1 is English.
                        if (options1 == 0) {
                            mLanguage = "CN";
                        } else if (options1 == 1) {
                            mLanguage = "EN";
                        }
                        break;

                    default:
                        break;
                }
            }
        }).setLayoutRes(R.layout.pickerview_custom_options_smart_home, new CustomListener() {
            @Override
            public void customLayout(View v) {
                // These ids come from the custom picker layout, which replaces the library's
                // default title bar and buttons.
                TextView tvTitle = v.findViewById(R.id.tv_option_title);
                TextView tvOk = v.findViewById(R.id.tv_ok);
                TextView tvCancel = v.findViewById(R.id.tv_cancel);
                switch (mActionType) {
                    case "val_zigbee_settings_active_near":
                        tvTitle.setText(R.string.select_active_distance);
                        break;
                    case "val_zigbee_settings_door_bell_sound":
                        tvTitle.setText(R.string.select_bell_sound);
                        break;
                    case "val_zigbee_settings_notify_volume":
                        tvTitle.setText(R.string.select_volume);
                        break;
                    case "val_zigbee_settings_language":
                        tvTitle.setText(R.string.select_language);
                        break;
                    default:
                        break;
                }
                //按钮1
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //返回的分别是三个级别的选中位置
                        mPickerView.returnData();
                        mPickerView.dismiss();
                    }
                });
                //按钮2
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling only closes the picker, leaving both the field and the label
                        // untouched.
                        mPickerView.dismiss();
                    }
                });

            }
        }).isDialog(false).build();
        //加载数据
        mPickerView.setPicker(optionList);
    }

    @Override
    protected void initListener() {
        mTvSave.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        // In the nearby-sensor mode the switch shows or hides the distance controls; in the
        // two-factor mode it only holds state that save reads directly.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if ("val_zigbee_settings_active_near".equals(mActionType)) {
                    mLlContent.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    mBtn.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // page_action saves and btn_lock_settings opens the picker; the button is hidden in
        // two-factor mode, the only mode without a picker.
        switch (view.getId()) {
            case R.id.page_action:
                saveLockSettings();
                break;
            case R.id.btn_lock_settings:
                // Showing the picker changes nothing by itself; the field is only changed when the
                // user confirms.
                mPickerView.show();
                break;
        }
    }

    /**
     * Each mode sends the lock id, the stored account token and its own value under the server's
     * key, choosing the endpoint in the same step.
     */
    private void saveLockSettings() {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        // Stays empty when the action type matches no case, and is posted as it is.
        String url = "";
        switch (mActionType) {
            case "val_zigbee_settings_door_bell_sound":
                params.put("lockId", mLockId);
                params.put("token", PeachPreference.getAccountToken());
                params.put("doorbellSound", mDoorBellSound);
                url = "door/lock/settings/doorbell/sound/update";
                break;

            case "val_zigbee_settings_notify_volume":
                params.put("lockId", mLockId);
                params.put("token", PeachPreference.getAccountToken());
                params.put("tipsVolume", mNotifyVolume);
                url = "door/lock/settings/tips/volume/update";
                break;

            case "val_zigbee_settings_active_near":
                params.put("lockId", mLockId);
                params.put("token", PeachPreference.getAccountToken());
                // Reads the live switch state, and the distance is sent even when the sensor is
                // switched off.
                params.put("activeNear", mSwitch.isChecked());
                params.put("activeDistance", mActiveDistance);
                url = "door/lock/settings/active/update";
                break;

            case "val_zigbee_settings_language":
                params.put("lockId", mLockId);
                params.put("token", PeachPreference.getAccountToken());
                params.put("language", mLanguage);
                url = "door/lock/settings/language/update";
                break;
            case "val_zigbee_settings_double_verify":
                params.put("lockId", mLockId);
                params.put("token", PeachPreference.getAccountToken());
                // The live switch state is the only value sent for two-factor, since no field
                // tracks it.
                params.put("twoFactorAuth", mSwitch.isChecked());
                url = "door/lock/settings/two_factor/auth/update";
                break;
            default:
                break;
        }
        // loader(this) ties the request's loading indicator to this screen; success, failure and
        // error each end in a toast or closing the screen.
        RestClient.builder()
                .url(url)
                .loader(this)
                .params(params)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("VAL_ZIGBEE_SETTINGS", response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        // The body is JSON with an integer "code" field; only 200 counts as saved
                        // and closes the screen, so the user sees the new value only after
                        // returning.
                        int code = jsonObject.getInteger("code");
                        if (code == 200) {
                            toastSuccess();
                            finish();
                        } else if (code == 951) {
                            toast(R.string.note_only_admin_can_operate);
                        } else if (code == 952) {
                            toast(R.string.note_only_owner_can_operate);
                        } else {
                            toastFail();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Failure and error callbacks show the same failure toast and keep the
                        // screen open, so the user can retry without losing the edited value.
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
}
