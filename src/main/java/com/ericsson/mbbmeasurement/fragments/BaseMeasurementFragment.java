/*
 * Shared behaviour for the measurement screens. Subclasses pass themselves to setListener so
 * getChildHandler can return them, and call setActionBarTitle to show a title in the configured
 * asset font. When attached, the host window switches to a 32-bit pixel format with dithering.
 * When created, the fragment looks up the account manager, which hasAccount needs. Every options
 * menu handed in is cleared. showErrorDialog builds an alert from an ActivationException, adds
 * location-settings buttons for one error code, and posts the show to the UI thread.
 */
package com.ericsson.mbbmeasurement.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.activation.ActivationException;
import app.activation.DeviceInfo;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.util.DialogFactory;
import com.ericsson.mbbmeasurement.util.ErrorMessages;
import com.ericsson.mbbmeasurement.util.CustomTypefaceSpan;
import com.ericsson.mbbmeasurement.view.AlertDialogView;

import java.util.Locale;

/**
 * Base fragment class for the measurement fragments,
 * contains common functionalities
 */
public class BaseMeasurementFragment extends Fragment {
    /**
     * Back handler registered by a subclass; null until setListener is called, and returned
     * unchanged by getChildHandler.
     */
    private MainPagerActivity.BackHandler listener;

    protected void setListener(MainPagerActivity.BackHandler backHandler){
        this.listener = backHandler;
    }

    /**
     * Assigned in onCreate; hasAccount dereferences it, so that check is only usable from onCreate
     * onwards.
     */
    protected AccountManager accountManager;

    /**
     * Returns the dialog straight away while the show runs later on the UI thread, so the caller
     * can keep or dismiss it. The body text comes from ErrorMessages and the second text from the
     * exception's own message.
     */
    protected AlertDialogView showErrorDialog(ActivationException ex) {

        AlertDialogView dialog;
        // Final copy, so the anonymous click listener and the Runnable both capture the same
        // dialog instance.
        final AlertDialogView dialogRef;

        // error code 10 offers to open the location settings
        if(ex.getErrorCode() == 10){
            dialog = DialogFactory.createAlertDialog(getActivity(), ErrorMessages.getErrorMessage(ex, getActivity()), ex.getMessage());
            dialogRef = dialog;
            dialog.setButtonWithListener(2, getString(R.string.setup_now).toUpperCase(Locale.getDefault()),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the system location source settings screen and then dismisses
                            // the dialog, so the dialog is gone when the user comes back.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            dialogRef.dismiss();
                        }
                    });

            dialog.setButton(3, getString(R.string.setup_later).toUpperCase(Locale.getDefault()));
        }else {
            dialog = DialogFactory.createAlertDialog(getActivity(), ErrorMessages.getErrorMessage(ex, getActivity()), ex.getMessage());
            dialogRef = dialog;
        }

        // Posting through runOnUiThread lets this method be called from a worker thread, as long
        // as the fragment still has an activity.
        if (Looper.getMainLooper() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogRef.show();
                }
            });
        }
        return dialog;
    }


    public MainPagerActivity.BackHandler getChildHandler() {
        return listener;
    }

    protected boolean hasAccount() {
        // True when at least one account exists of the type named by the account_type string
        // resource; an empty array gives false.
        Account[] accounts = accountManager.getAccountsByType(getString(R.string.account_type));
        return accounts.length > 0;
    }

    protected boolean isLocationEnabled(){
        return DeviceInfo.isLocationEnabled(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity, or this cast throws.
        Activity dad = (Activity) context;
        Window window = dad.getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        window.getDecorView().getBackground().setDither(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = (AccountManager) getActivity().getSystemService(Context.ACCOUNT_SERVICE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops any items already in the menu, so a subclass that calls setHasOptionsMenu(true)
        // shows an empty options menu.
        menu.clear();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    protected void setActionBarTitle(String title) {

        String path = getString(R.string.default_font);

        SpannableString commercialString = new SpannableString(title);

        // With an empty default_font resource no span is applied, and the title keeps the action
        // bar's own font. Otherwise the asset font covers the whole title, from index 0 to its
        // length.
        if(!path.equals("")){
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), path);
            commercialString.setSpan(new CustomTypefaceSpan("", typeface), 0, commercialString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // Without a support action bar the title is not shown anywhere.
        if(((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(commercialString);
        }
    }
}
