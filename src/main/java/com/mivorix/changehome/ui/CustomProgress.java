/*
 * Builds a plain dialog in code: a spinner above a text view that appears only when given text.
 * The show method creates, configures and opens one in a single call.
 */
package com.mivorix.changehome.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small busy dialog: a spinner with an optional message below it.
 */
public class CustomProgress extends Dialog {

    private TextView mTvMessage;

    public CustomProgress(Context context) {
        super(context);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Converts 24 dp to pixels, for example 48 px on a screen of density 2.0; the cast drops
        // any fraction.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        mTvMessage = new TextView(context);
        mTvMessage.setGravity(Gravity.CENTER);
        mTvMessage.setVisibility(View.GONE);
        layout.addView(mTvMessage);
        setContentView(layout);
    }

    public void setMessage(CharSequence message) {
        mTvMessage.setText(message);
        // Null or empty text hides the view so the spinner stands alone; setting text later makes
        // it visible.
        mTvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows a new busy dialog. A null message shows the spinner alone; touches outside never
     * dismiss it, and back cancels it only if cancelable.
     */
    public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        // The dialog is shown at once; the caller keeps the returned dialog to cancel or dismiss
        // it.
        dialog.show();
        return dialog;
    }
}
