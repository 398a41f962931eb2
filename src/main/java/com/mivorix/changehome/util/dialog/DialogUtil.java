package com.mivorix.changehome.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogUtil {

    /**
     * Shows a message dialog. A null title or button text leaves that part out; a null listener
     * just closes the dialog.
     */
    public static AlertDialog showCommonDialog(Context context, String title, String message,
                                               String positiveText, String negativeText,
                                               DialogInterface.OnClickListener onPositive,
                                               DialogInterface.OnClickListener onNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, onPositive);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, onNegative);
        }
        return builder.show();
    }

    /**
     * Shows a list to pick one of items; the listener gets the picked index as "which".
     */
    public static AlertDialog showListDialog(Context context, String title, String[] items,
                                             DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, listener)
                .show();
    }
}
