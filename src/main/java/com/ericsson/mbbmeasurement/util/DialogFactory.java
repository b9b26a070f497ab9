/*
 * Builds dialogs without showing them: AlertDialogView instances preset with a title, description,
 * icon or button, and AppCompat AlertDialogs themed with Dark_Dialog; callers show the result.
 */
package com.ericsson.mbbmeasurement.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.view.AlertDialogView;

/**
 * Factory class providing dialogs for various usages
 */
public class DialogFactory {

    public static AlertDialogView createAlertDialog(Context context,String title,String description) {
        AlertDialogView dialogView = new AlertDialogView(context,true,null);
        // Button slot 2 gets the upper-cased OK text; createCancelDialog puts CANCEL in the same
        // slot.
        dialogView.setButton(2, context.getString(R.string.ok).toUpperCase());
        dialogView.setIcon( R.drawable.ic_alert);
        dialogView.setTitle(title);
        dialogView.setDescription(description);
        return dialogView;
    }

    public static AlertDialogView createMessageDialog(Context context, String title, String description){
        AlertDialogView alertDialogView = new AlertDialogView(context, true,null);
        alertDialogView.setTitle(title);
        alertDialogView.setDescription(description);
        return alertDialogView;
    }

    /**
     * Not cancelable, so back or an outside touch do not close it; only the OK button, which has
     * no listener, dismisses it.
     */
    public static Dialog createPlainDialog(Context context, String title, String description){
        return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Dark_Dialog))
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .create();
    }

    public static AlertDialogView createTermsDialog(Context context){
        AlertDialogView alertDialogView = new AlertDialogView(context, true,null);
        alertDialogView.setTitle(context.getResources().getString(R.string.terms_of_use_title));
        // The terms text is the tou.html asset read as one string with its line breaks dropped,
        // then rendered from HTML into a Spannable.
        alertDialogView.setStyledDescription((Spannable) Html.fromHtml(AppSetupHelper.readAssetText(context, "tou.html")));
        return alertDialogView;
    }

    public static AlertDialogView createCancelDialog(Context context){
        AlertDialogView alertDialogView = new AlertDialogView(context, true,null);
        // Only the button is set; the caller supplies title and description.
        alertDialogView.setButton(2, context.getString(R.string.cancel).toUpperCase());
        return alertDialogView;
    }

    public static Dialog createUpdateDialog(Context context, String packageName) {
        // The package name fills the placeholder in both title and message; unlike
        // createPlainDialog this dialog stays cancelable.
        return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Dark_Dialog))
                .setTitle(String.format(context.getString(R.string.app_update_dialog_title_with_placeholder), packageName))
                .setMessage(String.format(context.getString(R.string.app_update_dialog_message_with_placeholder), packageName))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
