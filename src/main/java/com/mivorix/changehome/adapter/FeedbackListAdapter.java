/*
 * Displays Feedback records as rows with content, a creation time formatted through DateUtil, and
 * a type label. Rows are inflated once and their three text views cached in a ViewHolder tag,
 * which recycled rows reuse. The list is held by reference, so the caller's changes appear after
 * notifyDataSetChanged.
 */
package com.mivorix.changehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.entity.Feedback;
import com.mivorix.changehome.util.date.DateUtil;

import java.util.List;

public class FeedbackListAdapter extends BaseAdapter {

    private List<Feedback> mFeedbackList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public FeedbackListAdapter(Context context, List<Feedback> feedbackList) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mFeedbackList = feedbackList;
    }

    @Override
    public int getCount() {
        return mFeedbackList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeedbackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_feedback_list, null);
            holder = new ViewHolder();
            holder.content = convertView.findViewById(R.id.tv_item_feedback_content);
            holder.date = convertView.findViewById(R.id.tv_item_feedback_date);
            holder.type = convertView.findViewById(R.id.tv_item_feedback_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Feedback feedback = mFeedbackList.get(position);
        holder.content.setText(feedback.getContent());
        // The creation date is passed to DateUtil with a minute-precision pattern, so seconds are
        // dropped from the shown time.
        holder.date.setText(DateUtil.getDateToString(feedback.getCreateDate(), "yyyy-MM-dd HH:mm"));
        // 0: complaint, 1: advice, 2: question
        switch (feedback.getType()) {
            case 0:
                holder.type.setText(R.string.feedback_complaint);
                break;
            case 1:
                holder.type.setText(R.string.feedback_advice);
                break;
            case 2:
                holder.type.setText(R.string.feedback_question);
                break;
        }
        return convertView;
    }

    /**
     * Caches one row's three text views, stored as the row's tag when it is inflated.
     */
    class ViewHolder {
        TextView type;
        TextView content;
        TextView date;
    }
}
