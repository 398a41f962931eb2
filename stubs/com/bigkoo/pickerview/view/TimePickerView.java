// Stand-in for Android-PickerView (not served by any registry): a date and time picker in a dialog.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * One number wheel per field: year, month, day, hour, minute, second. A field switched off in
 * type is hidden and keeps the value of the start date.
 */
public class TimePickerView extends BasePickerView {

    private final NumberPicker[] mPickers = new NumberPicker[6];
    private final Calendar mStart;
    private final Calendar mEnd;
    private final OnTimeSelectListener mListener;

    /**
     * start and end bound the chosen time; either may be null for no bound.
     */
    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar date,
                          Calendar start, Calendar end, String submitText, String cancelText) {
        super(context, false);
        mListener = listener;
        mStart = start;
        mEnd = end;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        TextView tvCancel = new TextView(context);
        // With no text set, this stub shows the platform's own cancel and OK strings, unlike
        // Android-PickerView, which uses texts of its own.
        tvCancel.setText(cancelText != null ? cancelText : context.getString(android.R.string.cancel));
        tvCancel.setPadding(pad, pad, pad, pad);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tvSubmit = new TextView(context);
        tvSubmit.setText(submitText != null ? submitText : context.getString(android.R.string.ok));
        tvSubmit.setPadding(pad, pad, pad, pad);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        });
        LinearLayout bar = new LinearLayout(context);
        bar.addView(tvCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(tvSubmit);

        Calendar initial = date != null ? date : Calendar.getInstance();
        int[] min = {start != null ? start.get(Calendar.YEAR) : 1900, 1, 1, 0, 0, 0};
        int[] max = {end != null ? end.get(Calendar.YEAR) : 2100, 12, 31, 23, 59, 59};
        int[] value = {initial.get(Calendar.YEAR), initial.get(Calendar.MONTH) + 1,
                initial.get(Calendar.DAY_OF_MONTH), initial.get(Calendar.HOUR_OF_DAY),
                initial.get(Calendar.MINUTE), initial.get(Calendar.SECOND)};
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER_HORIZONTAL);
        for (int i = 0; i < mPickers.length; i++) {
            mPickers[i] = new NumberPicker(context);
            mPickers[i].setMinValue(min[i]);
            mPickers[i].setMaxValue(max[i]);
            mPickers[i].setValue(value[i]);
            mPickers[i].setVisibility(type[i] ? View.VISIBLE : View.GONE);
            wheels.addView(mPickers[i]);
        }
        NumberPicker.OnValueChangeListener dayLimit = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayMax();
            }
        };
        mPickers[0].setOnValueChangedListener(dayLimit);
        mPickers[1].setOnValueChangedListener(dayLimit);
        updateDayMax();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(bar);
        content.addView(wheels);
        mDialog.setContentView(content);
    }

    private Calendar chosen(int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mPickers[0].getValue(), mPickers[1].getValue() - 1, day,
                mPickers[3].getValue(), mPickers[4].getValue(), mPickers[5].getValue());
        return c;
    }

    /**
     * Keeps the day wheel within the days of the chosen month.
     */
    private void updateDayMax() {
        mPickers[2].setMaxValue(chosen(1).getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Hands the chosen time, moved into the start..end range, to the select listener.
     */
    private void returnData() {
        // The wheels bound only the year, so a time outside start..end is swapped for that bound
        // here on submit, whereas Android-PickerView narrows the month, day and smaller wheels at
        // the boundary years.
        Calendar c = chosen(mPickers[2].getValue());
        if (mStart != null && c.before(mStart)) {
            c = mStart;
        } else if (mEnd != null && c.after(mEnd)) {
            c = mEnd;
        }
        mListener.onTimeSelect(c.getTime(), mClickView);
    }
}
