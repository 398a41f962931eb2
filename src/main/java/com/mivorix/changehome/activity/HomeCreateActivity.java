/*
 * Collects a home's name, region and street address and sends them to the server to create the
 * home. The region starts at a fixed default and is replaced whenever the city picker reports a
 * selection. The three region fields feed both the label and the request. The create button checks
 * for a non-blank name and address before posting, and a 200 reply closes the screen.
 */
package com.mivorix.changehome.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;
import com.mivorix.changehome.util.string.StringUtil;

public class HomeCreateActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtName;
    private EditText mEtAddress;
    private RelativeLayout mRlCity;
    private TextView mTvCity;
    private Button mBtnCreate;

    /**
     * Province, city and district chosen in the picker. The city falls back to the province name
     * for municipalities.
     */
    private String mProvince;
    private String mCity;
    private String mDistrict;

    private CityPickerView mCityPicker = new CityPickerView();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_create;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        ((TextView) findView(R.id.page_title)).setText(R.string.home_create);

        findView(R.id.page_action).setVisibility(View.GONE);

        mEtName = findView(R.id.et_home_create_name);
        mEtAddress = findView(R.id.et_home_create_address);
        mRlCity = findView(R.id.rl_home_create_city);
        mTvCity = findView(R.id.tv_home_create_city);
        mBtnCreate = findView(R.id.btn_home_create);

        // These defaults mirror the picker config in initData, where Beijing's city level is the
        // municipality placeholder, so province and city both start as the province name. The
        // label reads province, dash, city, dash, district.
        mCity = mProvince = getString(R.string.city_beijing);
        mDistrict = getString(R.string.district_dongcheng);
        mTvCity.setText(mProvince + getString(R.string.unit_dash) + mCity
                + getString(R.string.unit_dash) + mDistrict);

        mCityPicker.init(this);
    }

    @Override
    protected void initListener() {
        mRlCity.setOnClickListener(this);
        mBtnCreate.setOnClickListener(this);

        // 地级选择的监听

        mCityPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                mProvince = province.getName();
                mCity = getString(R.string.municipality).equals(city.getName()) ?
                        province.getName() : city.getName();
                mDistrict = district.getName();
                mTvCity.setText(mProvince + getString(R.string.unit_dash) + mCity
                        + getString(R.string.unit_dash) + mDistrict);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void initData() {
        // 省份选择器的配置
        CityConfig cityConfig = new CityConfig.Builder()
                .title(getString(R.string.select_city))//标题
                .showBackground(true)//背景是否模糊显示
                .province(getString(R.string.city_beijing))//默认显示的省份
                .city(getString(R.string.municipality))//默认显示的城市
                .district(getString(R.string.district_dongcheng))//默认显示的区县
                .provinceCyclic(false)//滚轮是否循环滚动
                .cityCyclic(false).districtCyclic(false)
                .build();

        mCityPicker.setConfig(cityConfig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home_create:
                // The name is checked before the address, so only the first missing field is
                // reported. Neither value is trimmed before it is sent.
                String nameInputted = mEtName.getText().toString();
                String addressInputted = mEtAddress.getText().toString();
                if (StringUtil.isBlank(nameInputted)) {
                    toast(R.string.input_home_name);
                } else if (StringUtil.isBlank(addressInputted)) {
                    toast(R.string.input_detail_address);
                } else {
                    createHome(nameInputted, addressInputted);
                }
                break;
            case R.id.rl_home_create_city:
                mCityPicker.showCityPicker();
                break;
            default:
        }
    }

    /**
     * The country code is fixed. The district name is put in front of the typed address, so the
     * server never receives the district separately. A 200 reply closes the screen, 951 shows the
     * five_home_at_most message, and any other code or a network failure shows a generic failure
     * toast.
     */
    private void createHome(String nameInputted, String addressInputted) {
        RestClient.builder()
                .url("mivorix_home/create")
                .loader(this)
                .params("token", PeachPreference.getAccountToken())
                .params("name", nameInputted)
                .params("countryCode", getString(R.string.country_code_china))
                .params("province", mProvince)
                .params("city", mCity)
                .params("address", mDistrict + addressInputted)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("SMART_HOME_CREATE", response);
                        JSONObject respJO = JSON.parseObject(response);
                        int respCode = respJO.getInteger("code");
                        if (respCode == 200) {
                            toastSuccess();
                            finish();
                        } else {

                            if (respCode == 951) {
                                toast(R.string.five_home_at_most);
                            } else {
                                toastFail();
                            }
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        toastFail();
                    }
                })
                .build()
                .post();
    }
}
