/*
 * Shares one LoadingDialog that shows a progress dialog with a fixed message, which the user can't
 * cancel, and hides it on request.
 */
package com.norvemex.banglaradioapp.utilities;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

    private static LoadingDialog instance;

    private ProgressDialog progressDialog;

    private LoadingDialog() {
    }

    public static LoadingDialog getInstance(){
        if(instance == null){
            instance = new LoadingDialog();
        }
        return instance;
    }

    public void showLoading(Context context){
        // Each call replaces the stored dialog, so hideLoading reaches only the one shown last.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("\u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u099a\u09cd\u099b\u09c7...\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideLoading(){
        // Does nothing if showLoading was never called or the dialog is already closed.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
