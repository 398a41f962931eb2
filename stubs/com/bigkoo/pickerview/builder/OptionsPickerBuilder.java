// Stand-in for Android-PickerView (not served by any registry): builds an OptionsPickerView from the app's layout.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/**
 * Builds an option picker only from the app's layout: unlike Android-PickerView, which falls back
 * to a layout of its own, this stub needs setLayoutRes before build.
 */
public class OptionsPickerBuilder {

    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private int mLayoutRes;
    private CustomListener mCustomListener;
    private boolean mIsDialog;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * The layout needs a ListView with the id android.R.id.list for the options.
     */
    public OptionsPickerBuilder setLayoutRes(int layoutRes, CustomListener customListener) {
        mLayoutRes = layoutRes;
        mCustomListener = customListener;
        return this;
    }

    public OptionsPickerBuilder isDialog(boolean isDialog) {
        mIsDialog = isDialog;
        return this;
    }

    public OptionsPickerView build() {
        View layout = LayoutInflater.from(mContext).inflate(mLayoutRes, new FrameLayout(mContext), false);
        OptionsPickerView picker = new OptionsPickerView(mContext, layout, mIsDialog, mListener);
        if (mCustomListener != null) {
            mCustomListener.customLayout(layout);
        }
        return picker;
    }
}
