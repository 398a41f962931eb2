/*
 * Lets the user name a newly added lock or gateway, choose the home it belongs to, and save both
 * to the server. actionStart packs the device type, id and suggested name into the intent;
 * getIntentData reads them back, initView picks title and hint by type, and initData prefills the
 * name and fetches the homes the user administers. The home list response fills mHomeList,
 * preselects its first entry into mHomeId and builds the picker, whose confirm button writes a new
 * choice into mHomeId. The save button posts the alias, optional home id and device id to an
 * endpoint chosen by device type and opens MainActivity on success.
 */
package com.mivorix.changehome.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.entity.SmartHome;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;
import com.mivorix.changehome.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class DeviceAddNameBindHomeActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * "val_tuya_gateway" switches the screen to gateway wording and the gateway endpoint; the
     * three val_lock_type values select the lock endpoint.
     */
    private String mDeviceType;
    private String mDeviceId;
    private String mDeviceName;
    
    private EditText mEtName;
    private LinearLayout mLlHome;
    private TextView mTvTitle;
    private TextView mTvHome;
    private Button mBtn;
    
    /**
     * Holds only homes where the user is admin; the picker options are built from this list in the
     * same order.
     */
    private List<SmartHome> mHomeList = new ArrayList<>();
    
    /**
     * Built only once the home list response contains at least one admin home.
     */
    private OptionsPickerView mHomePicker;
    /**
     * Id of the home currently chosen; it stays null when no admin home was returned, and the
     * update request then leaves it out.
     */
    private String mHomeId;
    
    /**
     * Starts this screen with the three values that getIntentData reads back under the same keys.
     */
    public static void actionStart(Context context, String deviceType, String deviceId, String deviceName) {
        Intent intent = new Intent(context, DeviceAddNameBindHomeActivity.class);
        intent.putExtra("key_device_type", deviceType);
        intent.putExtra("key_device_id", deviceId);
        intent.putExtra("key_device_name", deviceName);
        context.startActivity(intent);
    }
    
    @Override
    protected void getIntentData() {
        mDeviceType = mIntent.getStringExtra("key_device_type");
        mDeviceId = mIntent.getStringExtra("key_device_id");
        mDeviceName = mIntent.getStringExtra("key_device_name");
    }

    @Override
    protected void initView() {
        findView(R.id.page_action).setVisibility(View.GONE);
        
        mEtName = findView(R.id.et_device_add_name);
        mLlHome = findView(R.id.ll_device_add_home);
        mTvTitle = findView(R.id.page_title);
        mTvHome = findView(R.id.tv_device_add_home);
        mBtn = findView(R.id.btn_device_add_name);

        // Every type other than the gateway gets the lock title and hint.
        if ("val_tuya_gateway".equals(mDeviceType)) {
            mTvTitle.setText(R.string.add_gateway);
            mEtName.setHint(R.string.input_gateway_name);
        } else {
            mTvTitle.setText(R.string.add_lock);
            mEtName.setHint(R.string.input_lock_name);
        }
    }

    @Override
    protected void initListener() {
        mTvHome.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enabled while the field holds any characters; a field of only spaces still
                // enables it, and onClick's blank check rejects that case.
                mBtn.setEnabled(editable.length() != 0);
            }
        });
    }

    @Override
    protected void initData() {
        // Prefill example: a 42-character suggested name is cut to its first 30 characters with
        // the cursor at 30; a 12-character name is set whole with the cursor at 12; a blank or
        // null name leaves the field empty.
        if (!StringUtil.isBlank(mDeviceName)) {
            if (mDeviceName.length() > 30) {
                mEtName.setText(mDeviceName.substring(0, 30));
                mEtName.setSelection(30);
            } else {
                mEtName.setText(mDeviceName);
                mEtName.setSelection(mDeviceName.length());
            }
        }
        // Fetched after the prefill; the home row is made visible only once at least one admin
        // home arrives.
        requestHomeOptionList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_device_add_name:
                // A blank name is rejected with the same string that serves as the field's hint
                // for this device type.
                if (StringUtil.isBlank(mEtName.getText().toString())) {
                    if ("val_tuya_gateway".equals(mDeviceType)) {
                        toast(R.string.input_gateway_name);
                    } else {
                        toast(R.string.input_lock_name);
                    }
                } else {
                    updateLockAliasAndHome();
                }
                break;
            case R.id.tv_device_add_home:
                mHomePicker.show();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_add_name_bind_home;
    }
    
    /**
     * Fetches the user's homes with the account token; only a response code of 200 is processed,
     * and any other code leaves the list and picker untouched.
     */
    private void requestHomeOptionList() {
        RestClient.builder()
                .url("mivorix_home/4/admin/get")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("SMART_HOME_LIST_ADMIN", response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getInteger("code");
                        
                        if (code == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
        
                            // Cleared before refilling so a repeated response does not duplicate
                            // entries; if data is null or empty, the list stays empty.
                            mHomeList.clear();
                            if (jsonArray != null && !jsonArray.isEmpty()) {
                                int size = jsonArray.size();
                                for (int i = 0; i < size; i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    SmartHome home = new SmartHome();
                                    home.setId(object.getString("id"));
                                    home.setName(object.getString("name"));
                                    home.setCreator(object.getBoolean("isCreator"));
                                    home.setAdmin(object.getBoolean("isAdmin"));
                                    // Non-admin homes are dropped: with three homes of which only
                                    // the second is admin, the list holds that one home, which
                                    // then becomes the preselected choice.
                                    if (home.isAdmin()) mHomeList.add(home);
                                }
                                
                                if (!mHomeList.isEmpty()) {
                                    mLlHome.setVisibility(View.VISIBLE);
                                    // The first admin home is preselected, so mHomeId is set even
                                    // if the user never opens the picker.
                                    SmartHome home = mHomeList.get(0);
                                    mTvHome.setText(home.getName());
                                    mHomeId = home.getId();
                                    initHomeOptionPicker();
                                }
                            }
                        }
                    }
                })
                .build()
                .get();
    }
    
    private void initHomeOptionPicker() {
        
        List<String> homeNames = new ArrayList<>();
        
        for (SmartHome smartHome : mHomeList) {
            homeNames.add(smartHome.getName());
        }
        
        // This listener runs when returnData is called from the custom OK button below.
        mHomePicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 indexes mHomeList directly, because homeNames was built from it in the
                // same order.
                SmartHome home = mHomeList.get(options1);
                mTvHome.setText(home.getName());
                mHomeId = home.getId();
            }
        })
        .setLayoutRes(R.layout.pickerview_custom_options_smart_home, new CustomListener() {
            @Override
            public void customLayout(View view) {
                TextView tvOk = view.findViewById(R.id.tv_ok);
                TextView tvCancel = view.findViewById(R.id.tv_cancel);
        
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // returnData hands the current wheel selection to the select listener
                        // before the picker closes; cancel only dismisses, so mHomeId keeps its
                        // previous value.
                        mHomePicker.returnData();
                        mHomePicker.dismiss();
                    }
                });
        
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mHomePicker.dismiss();
                    }
                });
            }
        })
        .isDialog(false)
        .build();

        mHomePicker.setPicker(homeNames);
    }
    
    /**
     * Sends the edited alias, plus the home id when one is chosen, to the endpoint for the device
     * type.
     */
    private void updateLockAliasAndHome() {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("token", PeachPreference.getAccountToken());
        params.put("alias", mEtName.getText().toString());
        if (!StringUtil.isBlank(mHomeId)) {
            params.put("mivorixHomeId", mHomeId);
        }
        
        // Stays empty for a device type that matches neither branch below.
        String url = "";
        
        // All three lock types share one endpoint and send the id as lockId, while the gateway
        // uses its own endpoint and sends deviceId.
        if ("val_lock_type_wifi".equals(mDeviceType) ||
                "val_lock_type_zigbee".equals(mDeviceType) ||
                "val_lock_type_bluetooth".equals(mDeviceType)) {
            url = "door/lock/alias/home/update";
            params.put("lockId", mDeviceId);
        } else if ("val_tuya_gateway".equals(mDeviceType)) {
            url = "tuya/gateway/alias/home/update";
            params.put("deviceId", mDeviceId);
        }
        
        RestClient.builder()
                .url(url)
                .loader(this)
                .params(params)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("DEVICE_UPDATE_ALIAS_AND_HOME", response);
                        JSONObject object = JSON.parseObject(response);
                        int code = object.getInteger("code");

                        // Code 200 opens MainActivity with true and the chosen home id; 951, 952
                        // and 953 share the admin-only note; other codes, network failures and
                        // error replies all show the generic failure toast.
                        if (code == 200) {
                            MainActivity.actionStart(DeviceAddNameBindHomeActivity.this, true, mHomeId);
                        } else if (code == 951 || code == 952 || code == 953) {
                            toast(R.string.note_only_admin_can_operate);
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
}
