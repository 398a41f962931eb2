/*
 * Feeds a RecyclerView with one tile per LockAction, showing its icon and title, and reports taps
 * by adapter position to the listener given at construction. The constructor reads the default
 * display's size once, and binding then sets each icon's width to a quarter of that display width.
 * Click handlers are attached once per created holder and look up the position when tapped, so
 * they stay correct after the holder is rebound to another item.
 */
package com.mivorix.changehome.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivorix.changehome.R;
import com.mivorix.changehome.entity.LockAction;

import java.util.List;

/**
 * 锁操作水平列表适配器
 */
public class HorizontalLockActionAdapter extends RecyclerView.Adapter<HorizontalLockActionAdapter.ViewHolder> {

    private Context mContext;
    private final List<LockAction> mLockActions;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Pixel width of the default display, read once in the constructor; later changes in display
     * width, such as on rotation, are not picked up.
     */
    private int width;
    private int height;

    public HorizontalLockActionAdapter(Context context, List<LockAction> actions, OnItemClickListener listener) {
        this.mContext = context;
        this.mLockActions = actions;
        this.mOnItemClickListener = listener;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row gets layout parameters
        // for the RecyclerView without being added to it here; the RecyclerView attaches it
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_action, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when the tap happens rather than captured at creation, because a holder is
                // rebound to different positions. It can be RecyclerView.NO_POSITION (-1) while
                // the adapter is updating, and this code passes it to the listener as is.
                int position = holder.getAdapterPosition();

                mOnItemClickListener.onItemClick(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LockAction lockAction = mLockActions.get(position);
        holder.icon.setImageResource(lockAction.getIconResInt());
        holder.title.setText(lockAction.getTitleResInt());
        ViewGroup.LayoutParams iconLayoutParams = holder.icon.getLayoutParams();
        // Example: on a display 1080 pixels wide each icon is 270 wide, and its height comes from
        // its content. Integer division drops the remainder, so 1083 also gives 270.
        iconLayoutParams.width = width / 4;
        iconLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.icon.setLayoutParams(iconLayoutParams);
    }

    @Override
    public int getItemCount() {
        return mLockActions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayoutCompat item;
        ImageView icon;
        TextView title;

        public ViewHolder(View view) {
            super(view);
            item = view.findViewById(R.id.ll_item_lock_action);
            icon = view.findViewById(R.id.iv_lock_action_icon);
            title = view.findViewById(R.id.tv_lock_action_title);
        }
    }
}
