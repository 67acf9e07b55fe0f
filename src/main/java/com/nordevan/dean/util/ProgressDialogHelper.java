package com.nordevan.dean.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;

import com.nordevan.dean.R;

/**
 *
 *  显示进度点的工具类
 */
@SuppressLint("InflateParams")
public class ProgressDialogHelper {

    public static Dialog dialog;
    public static int state = -1;
    public static Boolean flag = false;

    public static void show(Context context) {

        try {
            // Each call builds a new dialog and replaces the static reference, closing a shown one
            // first so that none is left up without a reference.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new Dialog(context, R.style.myDialog);
            dialog.setContentView(R.layout.progress_dialog);
            // Back key cancels it; touches outside do not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
