package com.velranex.trackd.Support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velranex.trackd.Interface.DialogCallbacksInterface;

/**
 * A yes/no dialog whose buttons call back into the screen. An empty label leaves its button out.
 */
public class LambdaDialog {

    public static void showDialog(Global global, Activity activity, String message, final DialogCallbacksInterface callbacks,
                                  String title, String yes, String no) {
        global.dismissAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        if (yes != null && !yes.isEmpty()) {
            builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callbacks.onCLickYes();
                }
            });
        }
        if (no != null && !no.isEmpty()) {
            builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callbacks.onCLickNo();
                }
            });
        }
        try {
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
