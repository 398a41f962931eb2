/*
 * Shows a lock's operation log. Each row gets an icon chosen from the log's numeric type, the log
 * text, the creation time down to the second, and the type name the log supplies itself. Groups of
 * type codes share an icon, and any code not listed keeps a default avatar. Row views are reused
 * through a tag-held ViewHolder, and every field is set again on each bind.
 */
package com.mivorix.changehome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.entity.LockOperateLog;
import com.mivorix.changehome.util.date.DateUtil;

import java.util.List;

/**
 * 锁操作记录列表适配器
 */
public class LockOperateLogListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<LockOperateLog> mLogList;

    public LockOperateLogListAdapter(Context context, List<LockOperateLog> logList) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mLogList = logList;
    }

    @Override
    public int getCount() {
        return mLogList.size();
    }

    @Override
    public Object getItem(int position) {
        return mLogList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_lock_operate_log_list, null);
            vh = new ViewHolder();
            vh.avatar = convertView.findViewById(R.id.iv_item_lock_operate_log_avatar);
            vh.name = convertView.findViewById(R.id.tv_item_lock_operate_log_name);
            vh.date = convertView.findViewById(R.id.tv_item_lock_operate_log_date);
            vh.type = convertView.findViewById(R.id.tv_item_lock_operate_log_type);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        LockOperateLog log = mLogList.get(position);
        // 按操作记录类型选择图标
        int iconRes = R.mipmap.ic_avatar_default;
        // Codes sharing an icon fall through to one assignment; for example 7 goes with 4, 8, 12,
        // 18, 20 and 21 to the password-management icon, and 13 joins 1 to 3 on the Bluetooth
        // icon.
        switch (log.getType()) {
            case 1:
            case 2:
            case 3:
            case 13:
                iconRes = R.drawable.ic_device_bluetooth;
                break;
            case 4:
            case 7:
            case 8:
            case 12:
            case 18:
            case 20:
            case 21:
                iconRes = R.drawable.ic_device_pwd_manage;
                break;
            case 5:
            case 6:
            case 14:
            case 17:
                iconRes = R.drawable.ic_device_fingerprint_manage;
                break;
            case 9:
            case 10:
            case 15:
            case 16:
                iconRes = R.drawable.ic_device_card_manage;
                break;
            case 11:
                iconRes = R.drawable.ic_device_lock;
                break;
            case 19:
                iconRes = R.drawable.ic_device_key_send;
                break;
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                iconRes = R.drawable.ic_device_settings;
                break;
            case 27:
                iconRes = R.drawable.ic_device_gateway;
                break;
            // A code not listed leaves iconRes at the default avatar set above.
            default:
                break;
        }
        // Visibility is set on every bind, so the icon shows no matter what state the reused row's
        // view was in.
        vh.avatar.setVisibility(View.VISIBLE);
        vh.avatar.setImageResource(iconRes);
        vh.name.setText(log.getText());
        // Unlike the other lists, this pattern keeps seconds, so entries logged in the same minute
        // still show different times.
        vh.date.setText(DateUtil.getDateToString(log.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
        // The label comes from getTypeName, not from the switch above; only the icon is derived
        // from the numeric code here.
        vh.type.setText(log.getTypeName());
        return convertView;
    }

    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView date;
        TextView type;
    }
}
