package com.ericsson.mbbmeasurement.fragments.tabs;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity.PagerCallback;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.util.CustomTypefaceSpan;

/*
Configuration tab of the call measurement, holding the default call number
*/

public class CallConfigFragment extends BaseMeasurementFragment implements View.OnClickListener, PagerCallback {

    private Button callNumberButton;

    public static CallConfigFragment newInstance() {
        return new CallConfigFragment();
    }

    /**
     * Shows a dialog where the default call number can be entered.
     * The entered number is stored in the shared preferences.
     * */
    private void showNumberDialog() {


        // The dialog is themed through a ContextThemeWrapper so that it uses the preference screen
        // style instead of the activity theme.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(getContext(), R.style.PreferenceScreen_New_UI));
        dialogBuilder.setTitle(getString(R.string.default_call_number_title));

        //We set up a editView to enter a number
        final EditText numberEdit = new EditText(getContext());
        //Only numbers should be entered
        numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        //Only numbers can be entered
        numberEdit.setRawInputType(Configuration.KEYBOARD_12KEY);
        dialogBuilder.setView(numberEdit);

        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //We set the shared preference to the String entered
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(getString(R.string.default_call_number_key),numberEdit.getText().toString()).apply();
                //Now we change what is shown in the button
                updateSummary();
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();


    }

    /**
     * Sets the button text to the styled title and the current default call number.
     * */
    private void updateSummary() {
        //This part sets up the call number
        SpannableString titleSpan = new SpannableString(getString(R.string.default_call_number_title));
        titleSpan.setSpan(new ForegroundColorSpan(getResources()
                        .getColor(R.color.Dark_theme_palette_Text)),
                0,
                titleSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //Here we get the full string
        SpannableString summarySpan = new SpannableString(getString(R.string.default_call_number_summary, PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getString(R.string.default_call_number_key),getString(R.string.text_none))));
        summarySpan.setSpan(new ForegroundColorSpan(getResources()
                        .getColor(R.color.Dark_theme_palette_Grey)),
                0,
                summarySpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        summarySpan.setSpan(new RelativeSizeSpan(0.9f),
                0,
                summarySpan.length(),
                0);

        // The line separator comes from the JVM, so that the title and the summary render on
        // separate lines.
        CharSequence title = TextUtils.concat(titleSpan, System.getProperty("line.separator"));
        CharSequence summary = TextUtils.concat(title,summarySpan);

        callNumberButton.setText(summary);
    }

    @Override
    public void onClick(View v) {
        // The button has its own anonymous listener, so this method is never reached through
        // callNumberButton.
        System.out.println("**********111");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_config_fragment, container, false);


        //This sets the sub texts for the actionBar
        Typeface blanch = Typeface.createFromAsset(getContext().getAssets(), getString(R.string.default_font));
        SpannableString spannableString = new SpannableString(getString(R.string.Configuration_Subtitle));
        spannableString.setSpan(new CustomTypefaceSpan("", blanch),
                0,
                spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(spannableString);

        callNumberButton = view.findViewById(R.id.CallConfigurationButton);

        // callNumberButton must be assigned before this call, because updateSummary writes into
        // it.
        updateSummary();
        callNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberDialog();
            }
        });
        return view;
    }

    @Override
    public boolean canHandleBack() {
        return true;
    }

    @Override
    public void handleBack() {

    }

    @Override
    public PagerCallback getChildHandler() {
        //We are just going to return a simple handler
        return this;
    }
}
