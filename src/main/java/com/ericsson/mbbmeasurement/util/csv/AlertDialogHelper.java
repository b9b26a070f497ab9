/*
 * Builds and shows an alert dialog whose title, description, icon, button text and button link all
 * come from remote config. State is static: the last dialog built, and a shown flag that, once set
 * by show, stops any later dialog from appearing until setShown(false) clears it. Each call to
 * show builds a new dialog unless one is already on screen.
 */
package com.ericsson.mbbmeasurement.util.csv;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.config.RemoteConfigHelper;
import com.ericsson.mbbmeasurement.view.AlertDialogView;

public class AlertDialogHelper {
    /**
     * Last dialog built by show, and the one that dismiss and the button listener close.
     */
    private static AlertDialogView dialog;
    private static boolean shown;

    public static void setShown(boolean shown) {
        AlertDialogHelper.shown = shown;
    }

    public static void show(Context context){
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (!RemoteConfigHelper.getMessageFromServer(context).isEmpty()) {
            dialog = new AlertDialogView(context, RemoteConfigHelper.isCancelable(context), null);
            int resId;
            Resources res = context.getResources();
            try {
                // Finds a drawable by the name given in remote config, in this app's package; if
                // the lookup throws, the bundled alert icon is used.
                resId = res.getIdentifier(RemoteConfigHelper.getAlertImage(context), "drawable", context.getPackageName());
            } catch (Exception e) {
                resId = R.drawable.ic_alert;
            }
            // the server message is "title;description"
            dialog.setTitle(RemoteConfigHelper.getMessageFromServer(context).split(";")[0]);
            dialog.setIcon(resId);
            dialog.setDescription(RemoteConfigHelper.getMessageFromServer(context).split(";")[1]);
            // Button 1 opens the configured link, if there is one, in a viewing activity, and
            // closes the dialog only when the config marks it cancelable.
            dialog.setButtonWithListener(1, RemoteConfigHelper.getButtonText(context), (view) -> {
                if (!RemoteConfigHelper.getButtonLink(context).isEmpty()) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RemoteConfigHelper.getButtonLink(context))));
                }
                if (RemoteConfigHelper.isCancelable(context)) {
                    dialog.dismiss();
                }
            });

            // A dialog is built even when shown is already true; it is only displayed the first
            // time.
            if (!dialog.isShowing() && !shown) {
                shown = true;
                dialog.show();

            }
        }
    }

    public static void dismiss(){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

}
