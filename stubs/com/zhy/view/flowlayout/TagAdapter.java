// Stand-in for hongyangAndroid's flowlayout (not served by any registry): supplies the tag views of a TagFlowLayout.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {

    private final List<T> mData;

    public TagAdapter(List<T> data) {
        mData = data;
    }

    public int getCount() {
        return mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    /**
     * The view that shows item t at position.
     */
    public abstract View getView(FlowLayout parent, int position, T t);
}
