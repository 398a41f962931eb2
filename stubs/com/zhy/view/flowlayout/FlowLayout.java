// Stand-in for hongyangAndroid's flowlayout (not served by any registry): lays its children out in rows, wrapping when a row is full.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Children go left to right with a small gap and start a new row when the next one does not fit.
 */
public class FlowLayout extends ViewGroup {

    private final int mGap;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int height = place(maxWidth, false);
        int width = maxWidth == Integer.MAX_VALUE ? 0 : maxWidth;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /**
     * Walks the rows within maxWidth, laying children out when layout is set, and returns the
     * height used.
     */
    private int place(int maxWidth, boolean layout) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (left > getPaddingLeft() && left + w > maxWidth - getPaddingRight()) {
                left = getPaddingLeft();
                top += rowHeight + mGap;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(left, top, left + w, top + h);
            }
            left += w + mGap;
            rowHeight = Math.max(rowHeight, h);
        }
        return top + rowHeight + getPaddingBottom();
    }
}
