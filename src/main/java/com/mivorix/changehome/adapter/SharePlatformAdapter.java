/*
 * Binds a list of ShareAction entries to rows of a list-style view, one row per entry showing its
 * title and icon from resource ids. Rows are recycled: a newly inflated row gets a ViewHolder
 * stored in its tag, and a reused row gets that holder back from the tag before both fields are
 * overwritten.
 */
package com.mivorix.changehome.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivorix.changehome.R;
import com.mivorix.changehome.entity.ShareAction;

import java.util.List;

public class SharePlatformAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Held by reference, so its size and order decide the rows.
     */
    private final List<ShareAction> mActions;

    public SharePlatformAdapter(Context context, List<ShareAction> data) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mActions = data;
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
        // The id is just the position, so it follows the entry only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // The row layout must contain both ids looked up below, or the holder fields stay
            // null.
            convertView = mLayoutInflater.inflate(R.layout.item_share_action, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = convertView.findViewById(R.id.iv_share_action_icon);
            viewHolder.title = convertView.findViewById(R.id.tv_share_action_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ShareAction item = mActions.get(position);
        // Both fields are set on every call, so a recycled row never shows the previous entry.
        viewHolder.title.setText(item.getTitleResInt());
        viewHolder.icon.setImageResource(item.getIconResInt());

        return convertView;
    }

    class ViewHolder {
        AppCompatImageView icon;
        AppCompatTextView title;
    }
}
