package com.ericsson.mbbmeasurement.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.R;

/**
 * Dialog class used to display a loading message
 */
public class LoadingDialog {
    private Dialog dialog;

    /**
     * Shows the loading dialog using a basic message
     *
     * @param activity the activity calling the loading
     */
    public void showLoading(Activity activity) {
        showLoadingMessage(activity, activity.getString(R.string.preparing_test));
    }

    /**
     * Shows the loading dialog using the provided string message
     *
     * @param activity the activity calling the loading
     * @param message  the message that needs to be displayed
     */
    public void showLoadingMessage(Activity activity, String message) {
        // Each call dismisses a dialog still showing from an earlier call before creating a new
        // one and storing it in the field.
        dismissLoading();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only dismissLoading closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.loading_dialog);
        TextView tv = (TextView) dialog.findViewById(R.id.loading_text);
        tv.setText(message);
        dialog.show();
    }

    /**
     * Dismisses the dialog
     */
    public void dismissLoading() {
        // Exceptions from dismiss are swallowed, so calling this when no dialog is shown or the
        // activity is already gone does nothing.
        try {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // Dismiss failures are ignored
        }
    }
}
