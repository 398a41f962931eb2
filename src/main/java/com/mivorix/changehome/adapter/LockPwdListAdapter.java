/*
 * Lists lock passwords. Each row shows the password with its alias in parentheses, a date line
 * that depends on the password type, and type and status labels that are hidden when those values
 * are null. Type and status are boxed Integers, so each one is null-checked before it is compared
 * or switched on. Row views are reused through a ViewHolder kept in each view's tag.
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
import com.mivorix.changehome.entity.LockPwd;
import com.mivorix.changehome.util.date.DateUtil;
import com.mivorix.changehome.util.string.StringUtil;

import java.util.List;

/**
 * 锁密码列表适配器
 */
public class LockPwdListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<LockPwd> mPwdList;

    public LockPwdListAdapter(Context context, List<LockPwd> pwdList) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mPwdList = pwdList;
    }

    @Override
    public int getCount() {
        return mPwdList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPwdList.get(position);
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
            convertView = mLayoutInflater.inflate(R.layout.item_lock_pwd_list, null);
            vh = new ViewHolder();
            vh.name = convertView.findViewById(R.id.tv_item_lock_pwd_name);
            vh.date = convertView.findViewById(R.id.tv_item_lock_pwd_date);
            vh.type = convertView.findViewById(R.id.tv_item_lock_pwd_type);
            vh.status = convertView.findViewById(R.id.tv_item_lock_pwd_status);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        LockPwd pwd = mPwdList.get(position);
        // Example: password 123456 with alias Door shows "123456(Door)"; a blank alias adds
        // nothing after the password.
        vh.name.setText(pwd.getPassword() + (StringUtil.isBlank(pwd.getAlias()) ? "" : "(" + pwd.getAlias() + ")"));
        // The null check comes first, because comparing a null Integer with 1 would unbox it and
        // throw. Type 1 shows two lines, start then end, and the pattern puts a literal 00 in the
        // minutes place; any other type, or a null type, shows the creation time instead.
        if (pwd.getType() != null && pwd.getType() == 1) {
            vh.date.setText(DateUtil.getDateToString(pwd.getBeginDate(), "yyyy-MM-dd HH:00") + "\n" + DateUtil.getDateToString(pwd.getEndDate(), "yyyy-MM-dd HH:00"));
        } else {
            vh.date.setText(DateUtil.getDateToString(pwd.getCreateDate(), "yyyy-MM-dd HH:mm"));
        }
        // Read again here, so the null check and the switch below both work on one local value.
        Integer type = pwd.getType();
        if (type != null) {
            vh.type.setVisibility(View.VISIBLE);
            // A type other than 1, 2 or 3 matches no case, so the label stays visible with
            // whatever text the reused row last had.
            switch (type) {
                case 1:
                    vh.type.setText(R.string.period);
                    break;
                case 2:
                    vh.type.setText(R.string.permanent);
                    break;
                case 3:
                    vh.type.setText(R.string.one_time);
                    break;
            }
        } else {
            // A null type hides the label, so a reused row does not show a stale type.
            vh.type.setVisibility(View.GONE);
        }
        Integer status = pwd.getStatus();
        if (status != null) {
            vh.status.setVisibility(View.VISIBLE);
            // As with type, a status outside 0 to 3 matches no case and leaves the previous text
            // showing.
            switch (status) {
                case 0:
                    vh.status.setText(R.string.status_deleted);
                    break;
                case 1:
                    vh.status.setText(R.string.status_not_yet_use);
                    break;
                case 2:
                    vh.status.setText(R.string.status_expired_invalid);
                    break;
                case 3:
                    vh.status.setText(R.string.status_normal_in_use);
                    break;
            }
        } else {
            // A null status hides the label entirely rather than leaving old text.
            vh.status.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView date;
        TextView type;
        TextView status;
    }
}
