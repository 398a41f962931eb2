/*
 * Shows DeviceAction entries as icon-and-title rows. A new row is inflated and its two child views
 * are cached in a ViewHolder stored as the row's tag, which recycled rows then reuse. The action
 * list is final and held by reference, so the adapter reflects whatever the caller puts in it.
 */
package com.mivorix.changehome.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.entity.DeviceAction;

import java.util.List;

public class DeviceTypeAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private final List<DeviceAction> mActions;

    public DeviceTypeAdapter(Context context, List<DeviceAction> actions) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mActions = actions;
    }

    @Override
    public int getCount() {
        return mActions.size();
    }

    @Override
    public Object getItem(int position) {
        return mActions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_device_type, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.iv_item_device_type_icon);
            holder.name = convertView.findViewById(R.id.tv_item_device_type_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DeviceAction action = mActions.get(position);
        // Both getters must return resource ids. setText with an int looks up a string resource
        // rather than printing the number.
        holder.icon.setImageResource(action.getIconResInt());
        holder.name.setText(action.getTitleResInt());
        return convertView;
    }

    /**
     * Holds one row's icon and title views so recycled rows skip findViewById.
     */
    class ViewHolder {
        AppCompatImageView icon;
        TextView name;
    }
}
