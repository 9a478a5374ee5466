package com.icatch.sbcapp.ExtendComponent;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Stand-in for the vendor SDK's progress helper: one progress dialog at a time.
 */
public class MyProgressDialog {
    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context, String text) {
        closeProgressDialog();
        dialog = ProgressDialog.show(context, null, text);
    }

    public static void closeProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
