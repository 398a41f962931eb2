// Stand-in for Android-PickerView (not served by any registry): receives the chosen time.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    /**
     * v is the view the picker was shown for (show(View)), or null.
     */
    void onTimeSelect(Date date, View v);
}
