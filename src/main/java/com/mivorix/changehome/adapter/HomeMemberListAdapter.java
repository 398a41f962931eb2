/*
 * Shows the members of a home. Each row loads the member's avatar with Glide, sets the nickname,
 * and labels the member as creator or admin, each in its own colour. Creator is checked before
 * admin, so a member flagged as both is shown only as creator. Row views are reused through a
 * tag-held ViewHolder, so each bind has to reset every field it touches.
 */
package com.mivorix.changehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mivorix.changehome.R;
import com.mivorix.changehome.entity.SmartHomeMember;

import java.util.List;

/**
 * 我的家庭成员适配器
 */
public class HomeMemberListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<SmartHomeMember> mMemberList;

    public HomeMemberListAdapter(Context context, List<SmartHomeMember> memberList) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mMemberList = memberList;
    }

    @Override
    public int getCount() {
        return mMemberList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMemberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_home_member_list, null);
            vh = new ViewHolder();
            vh.avatar = convertView.findViewById(R.id.tv_item_home_member_avatar);
            vh.nickname = convertView.findViewById(R.id.tv_item_home_member_nickname);
            vh.status = convertView.findViewById(R.id.tv_item_home_member_status);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        SmartHomeMember member = mMemberList.get(position);
        // The avatar loads as a bitmap with every form cached on disk, cropped to fill the view,
        // with no fade-in; the same drawable shows while loading and when the load fails. Because
        // the request targets the reused ImageView, Glide replaces any load still pending there
        // for the row's previous member.
        Glide.with(mContext).load(member.getAvatar())
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate().centerCrop()
                .placeholder(R.drawable.ic_home_member)
                .error(R.drawable.ic_home_member)
                .into(vh.avatar);
        vh.nickname.setText(member.getNickname());
        // Creator wins over admin because it is tested first.
        if (member.isCreator()) {
            vh.status.setTextColor(mContext.getResources().getColor(R.color.text_blue));
            vh.status.setText(R.string.creator);
        } else if (member.isAdmin()) {
            vh.status.setTextColor(mContext.getResources().getColor(R.color.text_gray_medium));
            vh.status.setText(R.string.admin);
        } else {
            // Only the text is cleared; the colour from an earlier creator or admin row stays, but
            // it has no effect while the text is empty.
            vh.status.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView status;
    }
}
