// Stand-in for Android-PickerView (not served by any registry): the dialog both pickers show in.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class BasePickerView {

    protected final Dialog mDialog;
    protected View mClickView;

    /**
     * Not as a dialog, the picker fills the width at the bottom of the screen.
     */
    protected BasePickerView(Context context, boolean isDialog) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mDialog.getWindow();
        if (window != null && !isDialog) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        show(null);
    }

    /**
     * v is handed back to the select listener, so one picker can serve several views.
     */
    public void show(View v) {
        mClickView = v;
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
