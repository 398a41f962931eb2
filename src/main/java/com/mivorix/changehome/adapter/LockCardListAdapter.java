/*
 * Lists lock cards, each row showing the card's alias and its creation time formatted by DateUtil.
 * It inflates the fingerprint row layout and uses that layout's view ids, so a change to that
 * layout also changes the fingerprint list. Row views are reused through a ViewHolder held in each
 * view's tag.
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
import com.mivorix.changehome.entity.LockCard;
import com.mivorix.changehome.util.date.DateUtil;

import java.util.List;

/**
 * 锁卡列表适配器
 */
public class LockCardListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference and read on each call; after editing it, the caller has to call
     * notifyDataSetChanged for the list to redraw.
     */
    private List<LockCard> mCardList;

    public LockCardListAdapter(Context context, List<LockCard> cardList) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mCardList = cardList;
    }

    @Override
    public int getCount() {
        return mCardList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCardList.get(position);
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
            // The layout named for fingerprints is used on purpose with the matching fingerprint
            // view ids below; the ids and the layout have to stay in step.
            convertView = mLayoutInflater.inflate(R.layout.item_lock_fingerprint_list, null);
            vh = new ViewHolder();
            vh.name = convertView.findViewById(R.id.tv_item_lock_fingerprint_name);
            vh.date = convertView.findViewById(R.id.tv_item_lock_fingerprint_date);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        LockCard card = mCardList.get(position);
        vh.name.setText(card.getAlias());
        // The pattern gives minute precision on a 24-hour clock, so a card added at 9:05 pm shows
        // its time as 21:05.
        vh.date.setText(DateUtil.getDateToString(card.getCreateDate(), "yyyy-MM-dd HH:mm"));
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView date;
    }
}
