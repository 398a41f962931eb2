/*
 * Renders SmartDevice rows with a view holder: a new row is inflated and its child views are
 * cached in its tag, while recycled rows reuse that cache. A device type of 1 or null draws a lock
 * and 2 draws a gateway, each loaded through Glide with a matching placeholder; the type also
 * decides what the battery row shows. Name, model and offline status are set for every row. The
 * list is held by reference, so changes the caller makes appear after notifyDataSetChanged.
 */
package com.mivorix.changehome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mivorix.changehome.R;
import com.mivorix.changehome.entity.SmartDevice;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<SmartDevice> mDeviceList;
    private Context mContext;

    public DeviceListAdapter(Context context, List<SmartDevice> deviceList) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mDeviceList = deviceList;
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

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_smart_device, null);
            holder = new ViewHolder();
            holder.deviceIcon = convertView.findViewById(R.id.iv_item_device_icon);
            holder.batteryIcon = convertView.findViewById(R.id.iv_item_device_battery);
            holder.name = convertView.findViewById(R.id.tv_item_device_name);
            holder.model = convertView.findViewById(R.id.tv_item_device_model);
            holder.battery = convertView.findViewById(R.id.tv_item_device_battery);
            holder.status = convertView.findViewById(R.id.tv_item_device_status);
            holder.llBattery = convertView.findViewById(R.id.ll_item_device_battery);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SmartDevice device = mDeviceList.get(position);
        // Types other than null, 1 and 2 leave the icon and battery row as the recycled view had
        // them.
        Integer type = device.getDeviceType();
        // a missing device type is shown as a lock
        if(type == null || type == 1) {
            Glide.with(mContext).load(device.getImg())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(R.drawable.ic_smart_lock_mid)
                    .error(R.drawable.ic_smart_lock_mid)
                    .into(holder.deviceIcon);
            String lockInitType = device.getLockInitType();
            // "B" locks show a battery level taken from exField1. "W" and "Z" hide the battery row
            // but keep its space. Any other value, or none, leaves the row as the recycled view had
            // it.
            switch (lockInitType == null ? "" : lockInitType) {
                case "B":
                    holder.llBattery.setVisibility(View.VISIBLE);
                    // For "B" locks, exField1 must hold a decimal integer, otherwise
                    // Integer.valueOf throws.
                    int level = Integer.valueOf(device.getExField1());
                    // Buckets of 20: 1–20 give 0, 21–40 give 1, 41–60 give 2, 61–80 give 3, and
                    // above 80 gives the full icon. For example, 45 gives 44/20 = 2, the 60 icon.
                    // A level of 0 gives -1/20 = 0 because integer division truncates, so it also
                    // shows the 20 icon.
                    int levelInt = (level - 1)/20;
                    int imgResId;
                    switch (levelInt) {
                        case 0:
                            imgResId = R.drawable.ic_battery_20;
                            break;
                        case 1:
                            imgResId = R.drawable.ic_battery_40;
                            break;
                        case 2:
                            imgResId = R.drawable.ic_battery_60;
                            break;
                        case 3:
                            imgResId = R.drawable.ic_battery_80;
                            break;
                        default:
                            imgResId = R.drawable.ic_battery_100;
                            break;
                    }
                    holder.llBattery.setVisibility(View.VISIBLE);
                    holder.batteryIcon.setImageResource(imgResId);
                    // The raw field text is followed by the unit_percent string, not the rounded
                    // bucket.
                    holder.battery.setText(device.getExField1() + mContext.getString(R.string.unit_percent));
                    break;
                case "W":
                    holder.llBattery.setVisibility(View.INVISIBLE);
                    break;
                case "Z":
                    holder.llBattery.setVisibility(View.INVISIBLE);
                    break;
            }
        } else if(type == 2) {
            Glide.with(mContext).load(device.getImg())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(R.drawable.ic_smart_gateway_mid)
                    .error(R.drawable.ic_smart_gateway_mid)
                    .into(holder.deviceIcon);
            // Gateways reuse the battery row to show exField1 as text beside the nav-device icon.
            holder.batteryIcon.setImageResource(R.drawable.ic_nav_device);
            holder.llBattery.setVisibility(View.VISIBLE);
            holder.battery.setText(device.getExField1());
        }
        // The gray tint is applied last, so it covers whichever icon the branches above set.
        holder.batteryIcon.setColorFilter(mContext.getResources().getColor(R.color.text_gray_medium), PorterDuff.Mode.SRC_IN);
        holder.name.setText(device.getName());
        holder.model.setText(device.getModelName());
        // The status text shows only for devices that are offline.
        holder.status.setVisibility(device.isOnline() ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * Caches one row's child views. It is stored as the row's tag so findViewById runs only when a
     * row is inflated.
     */
    class ViewHolder {
        ImageView deviceIcon;
        ImageView batteryIcon;
        TextView name;
        TextView model;
        TextView battery;
        TextView status;
        LinearLayout llBattery;
    }
}
