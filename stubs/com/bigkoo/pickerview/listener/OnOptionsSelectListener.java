// Stand-in for Android-PickerView (not served by any registry): receives the chosen option.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    /**
     * options1 is the chosen position; this picker has one column, so options2 and options3 are 0.
     */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
