/*
 * Binds SmartHome entries to rows showing the home name, its member count and a creator marker.
 * Row views are reused through a ViewHolder stored in each view's tag. getView reads the list on
 * every call, so the caller's list decides what rows exist.
 */
package com.mivorix.changehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.entity.SmartHome;

import java.util.List;

/**
 * 我的家庭适配器
 */
public class HomeListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<SmartHome> mHomeList;

    public HomeListAdapter(Context context, List<SmartHome> homeList) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mHomeList = homeList;
    }

    @Override
    public int getCount() {
        return mHomeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mHomeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // A null root means the inflater does not apply the row root's layout parameters.
            convertView = mLayoutInflater.inflate(R.layout.item_home_list, null);
            vh = new ViewHolder();
            vh.homeName = convertView.findViewById(R.id.tv_item_home_name);
            vh.memberNum = convertView.findViewById(R.id.tv_item_home_member_num);
            vh.creator = convertView.findViewById(R.id.iv_item_home_creator);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        SmartHome home = mHomeList.get(position);
        vh.homeName.setText(home.getName());
        // The count is turned into a String first, because setText with a bare int is taken as a
        // string resource id and would look up a resource instead of showing the number.
        vh.memberNum.setText(String.valueOf(home.getMemberCount()));
        // Both branches set visibility, so a reused row that showed the marker for a creator's
        // home is hidden again for a home the user did not create.
        vh.creator.setVisibility(home.isCreator() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView homeName;
        TextView memberNum;
        ImageView creator;
    }
}
