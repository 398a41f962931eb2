// Stand-in for the CountryCodePicker view (not served by any registry): shows a dial code and lets a person choose another from a short list.
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the selected dial code, e.g. "+86"; a tap opens the list to choose from. China comes
 * first and is selected at the start.
 */
public class CountryCodePicker extends TextView {

    private static final String[] NAMES = {"China", "United States", "United Kingdom", "Vietnam",
            "Singapore", "Hong Kong"};
    private static final String[] CODES = {"86", "1", "44", "84", "65", "852"};

    private int mSelected;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(getSelectedCountryCodeWithPlus());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooser();
            }
        });
    }

    private void showChooser() {
        String[] items = new String[CODES.length];
        for (int i = 0; i < CODES.length; i++) {
            items[i] = NAMES[i] + " +" + CODES[i];
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(items, mSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelected = which;
                        setText(getSelectedCountryCodeWithPlus());
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The dial code without "+", e.g. "86".
     */
    public String getSelectedCountryCode() {
        return CODES[mSelected];
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + getSelectedCountryCode();
    }
}
