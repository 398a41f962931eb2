// Stand-in for Android-PickerView (not served by any registry): hands the inflated custom layout to the app.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {

    /**
     * Called once, when the picker is built, with the root view of the app's layout.
     */
    void customLayout(View v);
}
