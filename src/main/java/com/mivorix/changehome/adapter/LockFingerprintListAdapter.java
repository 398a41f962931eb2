/*
 * Lists lock fingerprints by alias and creation time, reusing row views through a ViewHolder
 * stored in each view's tag. Its layout and binding are the same as the card list's, so both lists
 * look alike. The list is read live on every call, so the caller's list decides what rows exist.
 */
package com.mivorix.changehome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.entity.LockFingerprint;
import com.mivorix.changehome.util.date.DateUtil;

import java.util.List;

/**
 * 锁指纹列表适配器
 */
public class LockFingerprintListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference; size and get read it on every call, so it has to stay non-null, and the
     * caller needs to call notifyDataSetChanged after changing it.
     */
    private List<LockFingerprint> mFingerprintList;

    public LockFingerprintListAdapter(Context context, List<LockFingerprint> fingerprintList) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mFingerprintList = fingerprintList;
    }

    @Override
    public int getCount() {
        return mFingerprintList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFingerprintList.get(position);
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
            // Inflated with a null root, so the row's root layout parameters are not applied by
            // the inflater.
            convertView = mLayoutInflater.inflate(R.layout.item_lock_fingerprint_list, null);
            vh = new ViewHolder();
            vh.name = convertView.findViewById(R.id.tv_item_lock_fingerprint_name);
            vh.date = convertView.findViewById(R.id.tv_item_lock_fingerprint_date);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        LockFingerprint fingerprint = mFingerprintList.get(position);
        vh.name.setText(fingerprint.getAlias());
        // The pattern drops seconds, so two fingerprints added within the same minute show the
        // same time.
        vh.date.setText(DateUtil.getDateToString(fingerprint.getCreateDate(), "yyyy-MM-dd HH:mm"));
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView date;
    }
}
