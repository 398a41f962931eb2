/*
 * Supplies one row per DeviceAction, showing only the icon resource read from the action at that
 * position. Row views are reused through a ViewHolder kept in each view's tag. The list is held by
 * reference and read on every call, so the caller's list is the live source of rows.
 */
package com.mivorix.changehome.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivorix.changehome.R;
import com.mivorix.changehome.entity.DeviceAction;

import java.util.List;

/**
 * 设备帮助反馈适配器
 */
public class HelpFeedbackDeviceAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Assigned straight from the constructor argument; getCount and getView read it on each call,
     * so a null list fails on the first size call.
     */
    private final List<DeviceAction> mActions;

    public HelpFeedbackDeviceAdapter(Context context, List<DeviceAction> actions) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mActions = actions;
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
        ViewHolder vh;
        if (convertView == null) {
            // Inflated with a null root, so layout parameters declared on the row's root element
            // are not applied by the inflater.
            convertView = mLayoutInflater.inflate(R.layout.item_help_feedback_device_action, null);
            vh = new ViewHolder();
            vh.icon = convertView.findViewById(R.id.iv_item_feedback_device_icon);
            convertView.setTag(vh);
        } else {
            // Only views created in the branch above carry a ViewHolder tag, so a reused view is
            // expected to come from this adapter.
            vh = (ViewHolder) convertView.getTag();
        }
        DeviceAction action = mActions.get(position);
        vh.icon.setImageResource(action.getIconResInt());
        return convertView;
    }

    class ViewHolder {
        AppCompatImageView icon;
    }
}
