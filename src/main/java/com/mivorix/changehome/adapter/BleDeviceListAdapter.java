/*
 * Backs a list of BleDevice rows. Devices are merged one at a time through updateDevice or
 * replaced wholesale through setListAll. Only devices in setting mode are enabled rows; these are
 * drawn white with a mark. Others are drawn gray with a bound status text.
 */
package com.mivorix.changehome.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.ble.BleDevice;
import com.mivorix.changehome.ui.ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BleDeviceListAdapter extends BaseAdapter {

    private Context mContext;
    private List<BleDevice> mDeviceList = new ArrayList<>();

    public BleDeviceListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Matching uses BleDevice.equals. A known device only has its setting-mode flag copied, and an
     * unknown one is appended. notifyDataSetChanged is skipped when nothing changed, for example
     * when the same device is reported again in the same mode.
     */
    public void updateDevice(BleDevice device) {
        boolean update = false;
        boolean isExisted = false;

        Iterator<BleDevice> it = mDeviceList.iterator();
        // The loop does not stop at the first match, so every equal entry gets the new flag.
        while(it.hasNext()) {
            BleDevice dv = it.next();
            if(dv.equals(device)) {
                isExisted = true;
                if(dv.isSettingMode() != device.isSettingMode()) {
                    dv.setSettingMode(device.isSettingMode());
                    update = true;
                }
            }
        }
        if(!isExisted) {
            mDeviceList.add(device);
            update = true;
        }
        if(update) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows for devices outside setting mode report disabled, so the list ignores taps on them.
     */
    @Override
    public boolean isEnabled(int position) {
        BleDevice device = (BleDevice) getItem(position);
        return device.isSettingMode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.item_ble_device);
        ImageView ivLock = holder.getView(R.id.iv_item_ble_device_lock);
        TextView tvName = holder.getView(R.id.tv_item_ble_device_name);
        ImageView ivMark = holder.getView(R.id.iv_item_ble_device_mark);
        TextView tvStatus = holder.getView(R.id.tv_item_ble_device_status);

        tvName.setText(mDeviceList.get(position).getDevice().getName());

        Resources resources = mContext.getResources();
        int colorWhite = resources.getColor(R.color.white);
        int colorGray = resources.getColor(R.color.text_gray_medium);
        if(mDeviceList.get(position).isSettingMode()) {
            ivLock.setColorFilter(colorWhite);
            tvName.setTextColor(colorWhite);
            ivMark.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.GONE);
        } else {
            ivLock.setColorFilter(colorGray);
            tvName.setTextColor(colorGray);
            ivMark.setVisibility(View.GONE);
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(R.string.binded);
        }

        return holder.getConvertView();
    }

    /**
     * Replaces the contents of the existing list rather than the reference. The argument must be
     * non-null for addAll.
     */
    public void setListAll(List<BleDevice> list) {
        if(mDeviceList == null) {
            mDeviceList = new ArrayList<>();
        }
        mDeviceList.clear();
        mDeviceList.addAll(list);
        notifyDataSetChanged();
    }
}
