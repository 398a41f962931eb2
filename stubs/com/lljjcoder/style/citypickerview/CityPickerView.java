// Stand-in for citypickerview (not served by any registry): a province/city/district chooser over the small data file cities.json (in src/main/resources).
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Three wheels (province, city, district) in a dialog; OK reports the chosen three to the
 * listener, cancel or back reports onCancel.
 */
public class CityPickerView {

    private final List<ProvinceBean> mProvinces = new ArrayList<>();
    private Context mContext;
    private CityConfig mConfig = new CityConfig.Builder().build();
    private OnCityItemClickListener mListener;
    private NumberPicker mProvinceWheel;
    private NumberPicker mCityWheel;
    private NumberPicker mDistrictWheel;

    /**
     * Keeps the context for the dialog and loads the place data.
     */
    public void init(Context context) {
        mContext = context;
        mProvinces.clear();
        Scanner scanner = new Scanner(CityPickerView.class.getResourceAsStream("cities.json"), "UTF-8");
        JSONArray provinces = JSON.parseArray(scanner.useDelimiter("\\A").next());
        scanner.close();
        for (int i = 0; i < provinces.size(); i++) {
            JSONObject province = provinces.getJSONObject(i);
            JSONArray cities = province.getJSONArray("city");
            List<CityBean> cityList = new ArrayList<>();
            for (int j = 0; j < cities.size(); j++) {
                JSONObject city = cities.getJSONObject(j);
                List<DistrictBean> districtList = new ArrayList<>();
                for (String district : city.getJSONArray("district").toJavaList(String.class)) {
                    districtList.add(new DistrictBean(district));
                }
                cityList.add(new CityBean(city.getString("name"), districtList));
            }
            mProvinces.add(new ProvinceBean(province.getString("name"), cityList));
        }
    }

    public void setConfig(CityConfig config) {
        mConfig = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Opens the dialog at the config's province, city and district.
     */
    public void showCityPicker() {
        mProvinceWheel = new NumberPicker(mContext);
        mCityWheel = new NumberPicker(mContext);
        mDistrictWheel = new NumberPicker(mContext);
        LinearLayout wheels = new LinearLayout(mContext);
        for (NumberPicker wheel : new NumberPicker[]{mProvinceWheel, mCityWheel, mDistrictWheel}) {
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        String[] names = new String[mProvinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mProvinces.get(i).getName();
        }
        fill(mProvinceWheel, names, mConfig.getProvince(), mConfig.isProvinceCyclic());
        showCities(mConfig.getCity(), mConfig.getDistrict());
        mProvinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities(null, null);
            }
        });
        mCityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showDistricts(null);
            }
        });

        // This builds a plain AlertDialog of three NumberPicker wheels. citypickerview shows its
        // own wheel views in a popup window and styles them through many more CityConfig options.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(mConfig.getTitle())
                .setView(wheels)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProvinceBean province = mProvinces.get(mProvinceWheel.getValue());
                        CityBean city = province.getCityList().get(mCityWheel.getValue());
                        mListener.onSelected(province, city, city.getDistrictList().get(mDistrictWheel.getValue()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mListener.onCancel();
                    }
                })
                .show();
        if (!mConfig.isShowBackground() && dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Fills the city wheel from the chosen province, at the named city or the first one.
     */
    private void showCities(String selected, String district) {
        List<CityBean> cities = mProvinces.get(mProvinceWheel.getValue()).getCityList();
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).getName();
        }
        fill(mCityWheel, names, selected, mConfig.isCityCyclic());
        showDistricts(district);
    }

    private void showDistricts(String selected) {
        List<DistrictBean> districts = mProvinces.get(mProvinceWheel.getValue()).getCityList()
                .get(mCityWheel.getValue()).getDistrictList();
        String[] names = new String[districts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = districts.get(i).getName();
        }
        fill(mDistrictWheel, names, selected, mConfig.isDistrictCyclic());
    }

    private static void fill(NumberPicker wheel, String[] names, String selected, boolean cyclic) {
        // Displayed values must be cleared first: the old array may be shorter than the new range.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(Math.max(0, Arrays.asList(names).indexOf(selected)));
        wheel.setWrapSelectorWheel(cyclic);
    }
}
