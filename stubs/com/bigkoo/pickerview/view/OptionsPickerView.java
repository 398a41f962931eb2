// Stand-in for Android-PickerView (not served by any registry): a one-column option picker in a dialog.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the app's layout; its ListView with the id android.R.id.list holds the options.
 */
public class OptionsPickerView extends BasePickerView {

    private final OnOptionsSelectListener mListener;
    private final ListView mListView;

    public OptionsPickerView(Context context, View layout, boolean isDialog, OnOptionsSelectListener listener) {
        super(context, isDialog);
        mDialog.setContentView(layout);
        mListener = listener;
        mListView = layout.findViewById(android.R.id.list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Shows the items (by toString) with the first one chosen.
     */
    public void setPicker(List<?> items) {
        mListView.setAdapter(new ArrayAdapter<Object>(mDialog.getContext(),
                android.R.layout.simple_list_item_single_choice, new ArrayList<Object>(items)));
        if (!items.isEmpty()) {
            mListView.setItemChecked(0, true);
        }
    }

    /**
     * Hands the chosen position to the select listener.
     */
    public void returnData() {
        mListener.onOptionsSelect(mListView.getCheckedItemPosition(), 0, 0, mClickView);
    }
}
