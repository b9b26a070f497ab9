/*
 * Lets the user set a video id and a playback resolution, and keeps both in the AppSettings held
 * by MyApplication. onCreateView finds the views. onViewCreated builds eight single-choice
 * resolution rows, calls loadSettings and only then attaches listeners, so restoring state neither
 * hides the list nor fires the text watcher. Row clicks, the adaptive switch and the send button
 * all end in saveSettings. selectResolution keeps the rows in step with the switch by enabling or
 * disabling them and then clicking one row in code, which runs onClick and saves again.
 */
package com.ericsson.mbbmeasurement.fragments.video;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.google.android.material.textfield.TextInputLayout;

import app.playback.metrics.AppUtils;
import app.playback.metrics.UrlParser;

import java.util.ArrayList;

public class YoutubeNativeConfigFragment extends BaseMeasurementFragment implements View.OnClickListener, MainPagerActivity.BackHandler {

    private TextView urlInput;
    private String videoUrl;
    /**
     * True after loading or sending an id and false after any edit. It decides whether the
     * resolution list is visible.
     */
    private boolean urlChanged;
    /**
     * Inputs of this many characters or fewer are not adopted as videoUrl, and the field shows
     * them in red.
     */
    private final int minUrlLength = 10;
    private Button sendIdButton;

    private SwitchCompat adaptiveSwitch;

    private View rootView;

    /**
     * Resolution label such as "720p". It starts as the stored value and then follows row clicks.
     */
    private String selectedResolution;
    /**
     * Label of the last row clicked, or null until the first click. When set, it overrides
     * selectedResolution in selectResolution.
     */
    private String selectedUrl;

    // video track list
    private LinearLayout resolutionList;

    /**
     * Kept in the same order as resolutionNames and the resolutionList children, so one index
     * addresses the same row in all three.
     */
    private ArrayList<CheckedTextView> resolutionViews;
    private ArrayList<String> resolutionNames;

    /**
     * Held in a field so the dialog's own OK handler can dismiss it.
     */
    AlertDialog resolutionDialog;

    /**
     * Chooses which row to click by index. With adaptive on, every row is disabled and the last
     * name containing "360" wins, which is index 2 ("360p") in the built list. Otherwise rows are
     * enabled and the row whose label equals selectedResolution wins, falling back to index 0
     * ("144p") when none match. Example: with adaptive on, "360p" is clicked, so selectedUrl
     * becomes "360p". Turning adaptive off later then reselects "360p" rather than the earlier
     * choice.
     */
    private void selectResolution() {
        int def = 0;
        selectedResolution = selectedUrl == null ? selectedResolution : selectedUrl;
        int defautlAdaptive = 0;

        // Indexes resolutionNames with the child index, so both must hold the same eight entries
        // in the same order.
        for (int i = 0; i < resolutionList.getChildCount(); i++) {
            if (adaptiveSwitch.isChecked()) {
                if (resolutionNames.get(i).contains("360")) {
                    defautlAdaptive = i;
                }

                resolutionList.getChildAt(i).setEnabled(false);
            } else {
                if (resolutionNames.get(i).equals(selectedResolution)) {
                    def = i;
                }
                resolutionList.getChildAt(i).setEnabled(!adaptiveSwitch.isChecked());
            }
        }

        resolutionList.getChildAt(adaptiveSwitch.isChecked() ? defautlAdaptive : def).performClick();
    }

    /**
     * Must run after the rows exist, because selectResolution indexes into resolutionList and
     * clicks a row. videoUrl is read first because that click ends in saveSettings, which writes
     * videoUrl.
     */
    private void loadSettings() {
        videoUrl = ((MyApplication) getActivity().getApplication()).getAppConfig().getAccountName();
        // When the stored id equals the default id string, the box is left empty and the hint,
        // which includes that default, shows instead.
        if (!videoUrl.equals(getString(R.string.youtube_native_video_id))) {
            urlInput.setText(videoUrl);
        }
        // Marks the stored id as accepted. The text watcher is attached later, so the setText
        // above does not reset this flag.
        urlChanged = true;
        selectedResolution = ((MyApplication) getActivity().getApplication()).getAppConfig().getAccountEmail();

        boolean isAdaptive = ((MyApplication) getActivity().getApplication()).getAppConfig().isWifiOnly();
        adaptiveSwitch.setChecked(isAdaptive);
        selectResolution();
    }

    @Override
    public void handleBack() {
    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        return this;
    }


    @Override
    public boolean canHandleBack() {
        return true;
    }

    public static YoutubeNativeConfigFragment newInstance() {
        return new YoutubeNativeConfigFragment();
    }

    /**
     * Writes the id through setLastSyncTime and the switch state through setUploadOnWifi. In
     * adaptive mode the stored resolution is the default initial resolution string, not the row
     * last picked.
     */
    private void saveSettings() {
        AppSettings accountPref = ((MyApplication) getActivity().getApplication()).getAppConfig();
        accountPref.setLastSyncTime(videoUrl);
        accountPref.setUploadOnWifi(adaptiveSwitch.isChecked());
        if (adaptiveSwitch.isChecked()) {
            accountPref.setAppVersion(getString(R.string.youtube_native_default_initial_resolution));
        } else {
            accountPref.setAppVersion(selectedResolution);
        }
    }

    /**
     * Handles resolution rows and the adaptive switch. Any other view returns early without
     * saving.
     */
    @Override
    public void onClick(View view) {

        // indexOfChild confirms the view is a row of this list and not some other CheckedTextView.
        if (view instanceof CheckedTextView && resolutionList.indexOfChild(view) > -1) {
            // Unchecking every other row gives single-choice behaviour by hand, because the rows
            // sit in a plain LinearLayout.
            for (CheckedTextView next : resolutionViews) {
                if (next != view) {
                    next.setChecked(false);
                }
            }
            CheckedTextView checkedCTextView = (CheckedTextView) view;
            checkedCTextView.setChecked(true);

            if (checkedCTextView.isChecked()) {
                selectedResolution = checkedCTextView.getText().toString();
                selectedUrl = selectedResolution;
            }
        } else if (view.equals(adaptiveSwitch)) {
            // The click listener runs after the switch toggles, so this branch is the user turning
            // adaptive off. The dialog cannot be cancelled, so only OK closes it.
            if (!adaptiveSwitch.isChecked()) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Dark_Dialog));
                dialog.setTitle(getString(R.string.adaptive_youtube_native_dialog_title))
                        .setMessage(getString(R.string.video_quality_may_be_not_available))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                resolutionDialog.dismiss();
                            }
                        });
                resolutionDialog = dialog.create();
                resolutionDialog.show();

            }
            // Enables or disables the rows for the new switch state and clicks a row, which
            // already saves. The saveSettings below then writes again.
            selectResolution();
        } else {
            return;
        }

        saveSettings();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.youtube_native_config_fragment, container, false);

        resolutionList = (LinearLayout) rootView.findViewById(R.id.video_track_list_view);
        urlInput = (TextView) rootView.findViewById(R.id.txt_video_url);
        ((TextInputLayout) rootView.findViewById(R.id.txt_url_container)).setHint(getString(R.string.URl_or_video_id_hint) + " (" + getString(R.string.youtube_native_video_id) + ")");

        sendIdButton = (Button) rootView.findViewById(R.id.send_id);

        adaptiveSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_adaptive);
        // Created empty here and filled in onViewCreated, which runs after this method.
        resolutionViews = new ArrayList<>();
        resolutionNames = new ArrayList<>();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final View fragmentView = view;
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The attribute array holds one entry, so index 0 below reads selectableItemBackground.
        // getResourceId returns 0 if the theme lacks it.
        TypedArray attributes = getContext().getTheme()
                .obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});

        resolutionNames.add("144p");
        resolutionNames.add("240p");
        resolutionNames.add("360p");
        resolutionNames.add("480p");
        resolutionNames.add("720p");
        resolutionNames.add("1080p");
        resolutionNames.add("1440p");
        resolutionNames.add("2160p");
        int indexOfAttributeIdSelectableItemBackground = 0;
        int selectedItemDrawable = attributes.getResourceId(indexOfAttributeIdSelectableItemBackground, 0);
        // Each label gets a platform single-choice row with this fragment as its click listener.
        // The row is added to resolutionViews and resolutionList in label order.
        for (String next : resolutionNames) {
            CheckedTextView ctvTrackOption = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, resolutionList, false);
            ctvTrackOption.setBackgroundResource(selectedItemDrawable);
            ctvTrackOption.setFocusable(true);

            ctvTrackOption.setText(next);
            ctvTrackOption.setTextColor(ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text));
            ctvTrackOption.setOnClickListener(this);
            resolutionViews.add(ctvTrackOption);
            resolutionList.addView(ctvTrackOption);
        }
        // Listeners for the switch, send button and text field are attached only after this call,
        // so restored state triggers none of them.
        loadSettings();
        adaptiveSwitch.setOnClickListener(this);

        // Normalises the input with UrlParser.extractYoutubeId and writes the result back into the
        // field. That write fires the watcher, so urlChanged is set true only afterwards. An id
        // longer than ten characters that differs from videoUrl replaces it, and an empty field
        // falls back to the default id string. One to ten characters leave videoUrl as it was,
        // while the list is still shown and settings still saved.
        sendIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(fragmentView);
                urlInput.setText(UrlParser.extractYoutubeId(urlInput.getText().toString()));
                urlChanged = true;
                if (urlInput.length() > minUrlLength && !videoUrl.equals(urlInput.getText().toString())) {
                    videoUrl = urlInput.getText().toString();
                }

                if (urlInput.length() == 0) {
                    videoUrl = getString(R.string.youtube_native_video_id);
                }

                // urlChanged was set true just above, so this branch always shows the list.
                resolutionList.setVisibility(urlChanged ? View.VISIBLE : View.GONE);

                saveSettings();

            }
        });

        urlInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any edit hides the resolution list until the id is sent again. The text turns red at
            // ten characters or fewer; an eleven-character id shows in the normal colour.
            @Override
            public void afterTextChanged(Editable s) {
                urlChanged = false;
                urlInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                resolutionList.setVisibility(urlChanged ? View.VISIBLE : View.GONE);
                if (urlInput.length() > minUrlLength) {
                    urlInput.setTextColor(ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text));
                } else {
                    urlInput.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_red_dark));
                }
            }
        });

        // The keyboard's Done action runs the same path as the send button and consumes the event.
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendIdButton.performClick();
                    return true;
                }
                return false;
            }
        });
    }

}
