/*
 * Lists messages with their content and creation time, and colours the title gray once a message
 * is read and white otherwise. Row views are reused through a ViewHolder stored in each view's
 * tag. The colour is set in both branches, so a reused row never keeps the previous message's
 * colour.
 */
package com.mivorix.changehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.entity.Message;
import com.mivorix.changehome.util.date.DateUtil;

import java.util.List;

/**
 * 我的消息适配器
 */
public class MessageListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference and read on each call; after the caller edits it, notifyDataSetChanged is
     * needed for the rows to redraw.
     */
    private List<Message> mMsgList;

    public MessageListAdapter(Context context, List<Message> msgList) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mMsgList = msgList;
    }

    @Override
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_message_list, null);
            vh = new ViewHolder();
            vh.title = convertView.findViewById(R.id.tv_item_message_title);
            vh.date = convertView.findViewById(R.id.tv_item_message_date);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Message message = mMsgList.get(position);
        // The read flag is a boxed Boolean, and a null flag counts as unread. The null test has to
        // come first, because unboxing null throws.
        Boolean haveRead = message.isHaveRead();
        if (haveRead != null && haveRead) {
            vh.title.setTextColor(mContext.getResources().getColor(R.color.text_gray_medium));
        } else {
            vh.title.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        vh.title.setText(message.getContent());
        // The pattern shows minutes on a 24-hour clock, so messages from the same minute show the
        // same time.
        vh.date.setText(DateUtil.getDateToString(message.getCreateDate(), "yyyy-MM-dd HH:mm"));
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView date;
    }
}
