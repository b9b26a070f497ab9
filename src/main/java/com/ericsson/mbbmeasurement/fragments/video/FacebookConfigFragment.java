/*
 * Lets the user pick a video by URL or id, then choose its video quality and audio track, and
 * stores these choices in the application's AppSettings. After the view is created, the saved id,
 * selections and switch states are loaded, and a ConfigTask is started for that id. Results come
 * back through callbacks: onVideosLoaded offers fixed SD/HD choices, onVideoSelected asks the
 * ConfigLoader for the media's tracks, and onVideoOptions and onAudioOptions rebuild the
 * single-choice rows. Row and switch clicks update the selected and pending fields and end in
 * saveSettings, while setLoading shows a dialog and hides the track lists until results or an
 * error arrive.
 */
package com.ericsson.mbbmeasurement.fragments.video;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.manifest.MediaItem;
import com.ericsson.mbbmeasurement.manifest.PlainMediaItem;
import com.ericsson.mbbmeasurement.video.ConfigLoader;
import com.ericsson.mbbmeasurement.video.ConfigTask;
import com.ericsson.mbbmeasurement.video.VideoCallback;
import com.ericsson.mbbmeasurement.view.LoadingDialog;
import app.playback.metrics.UrlParser;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/**
 * Provides Facebook video config support
 */
public class FacebookConfigFragment extends BaseMeasurementFragment implements View.OnClickListener, ConfigLoader.ConfigListener, VideoCallback, MainPagerActivity.BackHandler {
    /**
     * Check rows currently shown, kept in the same order as the children of videoTrackList and
     * audioTrackList so a row's position matches its label and value index.
     */
    private ArrayList<CheckedTextView> videoTrackViews, audioTrackViews;
    private LinearLayout videoTrackList, audioTrackList;
    /**
     * Parallel lists: the label at index i is shown on a row and the value at index i is what gets
     * stored, so each label list and its value list must stay the same length and order.
     */
    private ArrayList<String> videoQualityLabels, videoQualityValues, audioTrackLabels, audioTrackValues;
    private ConfigLoader configLoader;
    /**
     * The selected fields are what saveSettings writes; the pending fields remember the last row
     * the user clicked so updateTrackEnabled can restore that choice over values set by callbacks.
     */
    private String selectedVideoQuality, selectedAudioUrl, pendingVideoQuality, pendingAudioUrl, defaultVideoQuality,
            defaultAudioUrl, selectedVideoId;
    /**
     * The send button only loads an id longer than this, so 11 or more characters; 1 to 10
     * characters are ignored and shown in red.
     */
    private final int minVideoIdLength = 10;
    private LoadingDialog loadingDialog;
    private TextView adaptiveCheckbox, startingCheckbox;
    private TextView videoTitle, audioTitle, videoUrlField;
    private View rootView;
    private PlainMediaItem trackListener;
    private SwitchCompat adaptiveSwitch, startingSwitch;
    private ConfigTask videoIdTask;
    private Button sendButton;

    /**
     * Updates the tracks for updated settings
     */
    private void updateTrackEnabled() {
        // A null pending value keeps the current selection, so this only overrides after a row
        // click.
        selectedVideoQuality = pendingVideoQuality == null ? selectedVideoQuality : pendingVideoQuality;
        selectedAudioUrl = pendingAudioUrl == null ? selectedAudioUrl : pendingAudioUrl;
        for (int i = 0; i < audioTrackList.getChildCount(); i++) {
            View v = audioTrackList.getChildAt(i);
            // Track rows can be chosen only while the starting switch is off; when it is on,
            // saveSettings stores defaults or nulls instead of these selections.
            v.setEnabled(!startingSwitch.isChecked());
        }
        for (int i = 0; i < videoTrackList.getChildCount(); i++) {
            View v = videoTrackList.getChildAt(i);
            v.setEnabled(!startingSwitch.isChecked());
        }
    }

    /**
     * Removes all audio tracks from the list view
     */
    private void clearAudioTracks() {
        audioTrackList.removeAllViews();
        audioTrackViews.clear();

    }

    /**
     * Removes all video tracks from the list view
     */
    private void clearVideoTracks() {
        videoTrackList.removeAllViews();
        videoTrackViews.clear();
    }

    @Override
    public void onClick(View view) {
        // indexOfChild returns -1 for views outside the list, which tells a video row apart from
        // an audio row, since both are CheckedTextViews sharing this listener.
        if (view instanceof CheckedTextView && (videoTrackList.indexOfChild(view) > -1)) {
            for (CheckedTextView v : videoTrackViews) {
                if (v != view)
                    v.setChecked(false);
            }
            ((CheckedTextView) view).setChecked(true);
            if (((CheckedTextView) view).isChecked()) {
                // Maps the clicked row's label to its value through the parallel lists, e.g. label
                // at index 1 of videoQualityLabels selects videoQualityValues.get(1).
                selectedVideoQuality = videoQualityValues.get(videoQualityLabels.indexOf(((CheckedTextView) view).getText().toString()));
                pendingVideoQuality = selectedVideoQuality;
            }
        } else if (view instanceof CheckedTextView && (audioTrackList.indexOfChild(view) > -1)) {
            for (CheckedTextView v : audioTrackViews) {
                if (v != view)
                    v.setChecked(false);
            }
            ((CheckedTextView) view).setChecked(true);
            if (((CheckedTextView) view).isChecked()) {
                selectedAudioUrl = audioTrackValues.get(audioTrackLabels.indexOf(((CheckedTextView) view).getText().toString()));
                pendingAudioUrl = selectedAudioUrl;
            }
        } else if ((view.equals(adaptiveSwitch) || view.equals(startingSwitch))) {
            // Switch clicks only re-apply pending choices and row enabling; the new switch states
            // are then persisted by saveSettings below.
            updateTrackEnabled();
        } else {
            // Clicks on any other view return here and save nothing.
            return;
        }
        saveSettings();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.facebook_config_fragment, container, false);
        videoTrackList = rootView.findViewById(R.id.video_track_list_view);
        audioTrackList = rootView.findViewById(R.id.audio_track_list_view);
        videoUrlField = rootView.findViewById(R.id.txt_video_url);
        adaptiveCheckbox = rootView.findViewById(R.id.checkbox_adaptive);
        adaptiveSwitch = rootView.findViewById(R.id.switch_adaptive);
        startingCheckbox = rootView.findViewById(R.id.checkbox_starting);
        startingSwitch = rootView.findViewById(R.id.switch_starting);
        audioTitle = rootView.findViewById(R.id.title_audio);
        videoTitle = rootView.findViewById(R.id.title_video);
        sendButton = rootView.findViewById(R.id.send_id);
        TextInputLayout vurl = rootView.findViewById(R.id.txt_url_container);
        // The hint shows the default id in parentheses because an empty field means the default id
        // is used.
        vurl.setHint(getString(R.string.URl_or_video_id_hint) + " (" + getString(R.string.default_facebook_video_id) + ")");

        // Lists start empty here so that onClick, the clear methods and onVideosLoaded can use
        // them before any callback fills them.
        videoTrackViews = new ArrayList<>();
        audioTrackViews = new ArrayList<>();
        videoQualityLabels = new ArrayList<>();
        videoQualityValues = new ArrayList<>();
        audioTrackLabels = new ArrayList<>();
        audioTrackValues = new ArrayList<>();
        loadingDialog = new LoadingDialog();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
    }

    /**
     * Gets the last saved settings
     */
    private void loadSavedSettings() {
        // The stored id is read with isLocationEnabled() and then compared with the default id;
        // only a non-default id is shown in the field, so the default stays visible as the hint.
        selectedVideoId = ((MyApplication) getActivity().getApplication()).getAppConfig().isLocationEnabled();
        if (!selectedVideoId.equals(getString(R.string.default_facebook_video_id)))
            videoUrlField.setText(selectedVideoId);
        selectedVideoQuality = ((MyApplication) getActivity().getApplication()).getAppConfig().getNetworkOperator();
        selectedAudioUrl = ((MyApplication) getActivity().getApplication()).getAppConfig().getSessionKey();
        boolean adaptive = ((MyApplication) getActivity().getApplication()).getAppConfig().isMetered();
        // The starting flag comes from getDeviceToken() and adaptive from isMetered(); both are
        // applied to the switches before updateTrackEnabled so row enabling follows the saved
        // state.
        boolean starting = ((MyApplication) getActivity().getApplication()).getAppConfig().getDeviceToken();
        startingSwitch.setChecked(starting);
        adaptiveSwitch.setChecked(adaptive);
        updateTrackEnabled();
    }

    @Override
    public void onPause() {
        // A non-null task means a load was started, so both the task and the loader's work are
        // cancelled before pausing.
        if (videoIdTask != null) {
            videoIdTask.cancel(true);
            configLoader.cancel();
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run after onCreateView has found the views, and before the initial ConfigTask
        // below, which uses selectedVideoId.
        loadSavedSettings();
        configLoader = new ConfigLoader(getContext(), this);
        startingSwitch.setOnClickListener(this);
        adaptiveSwitch.setOnClickListener(this);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                // Replaces the typed URL with the extracted id, which also fires afterTextChanged
                // and clears any shown track rows.
                videoUrlField.setText(UrlParser.extractFacebookVideoId(videoUrlField.getText().toString()));

                if (videoUrlField.length() > minVideoIdLength) {
                    // A different id makes the old quality and audio choices meaningless, so both
                    // selected and pending are reset to null and saved; the next callbacks then
                    // fall back to filtered or default tracks.
                    if (!selectedVideoId.equals(videoUrlField.getText().toString())) {
                        selectedVideoQuality = pendingVideoQuality = null;
                        selectedAudioUrl = pendingAudioUrl = null;
                        saveSettings();
                    }
                    selectedVideoId = videoUrlField.getText().toString();

                    // Without this check no task starts and the field shows a connection error
                    // instead.
                    if (isLocationEnabled()) {
                        setLoading(true);
                        configLoader.startLoading();
                        clearVideoTracks();
                        clearAudioTracks();
                        clearUrlError();
                        videoIdTask = new ConfigTask(getContext(), FacebookConfigFragment.this, selectedVideoId);
                        videoIdTask.execute();
                    } else {
                        showUrlError(getString(R.string.connection_issues));
                    }
                }
                // An empty field loads the default id, resetting stored choices only when the
                // previous id was not already the default.
                if (videoUrlField.length() == 0) {
                    if (!selectedVideoId.equals(getString(R.string.default_facebook_video_id))) {
                        selectedVideoQuality = pendingVideoQuality = null;
                        selectedAudioUrl = pendingAudioUrl = null;
                        saveSettings();
                    }
                    selectedVideoId = getString(R.string.default_facebook_video_id);

                    if (isLocationEnabled()) {
                        setLoading(true);
                        configLoader.startLoading();
                        clearVideoTracks();
                        clearAudioTracks();
                        clearUrlError();
                        videoIdTask = new ConfigTask(getContext(), FacebookConfigFragment.this, selectedVideoId);
                        videoIdTask.execute();
                    } else {
                        showUrlError(getString(R.string.connection_issues));
                    }
                }
            }
        });

        videoUrlField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit removes the rows of the previous id so stale tracks cannot be chosen
                // for a new one.
                clearAudioTracks();
                clearVideoTracks();
                // Red text marks an id too short to be sent, e.g. 10 characters stays red and 11
                // turns to the normal text color.
                if (videoUrlField.length() > minVideoIdLength) {
                    videoUrlField.setTextColor(ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text));
                } else {
                    videoUrlField.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_red_dark));
                }
            }
        });

        videoUrlField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    // Pressing Done on the keyboard runs the same path as the send button;
                    // returning true marks the action as handled.
                    sendButton.performClick();
                    return true;
                }
                return false;
            }
        });


        // Initial load for the saved id when the view is created, using the same connectivity
        // check as the send button.
        if (isLocationEnabled()) {
            configLoader.startLoading();
            setLoading(true);
            videoIdTask = new ConfigTask(getContext(), this, selectedVideoId);
            videoIdTask.execute();
        } else {
            showUrlError(getString(R.string.connection_issues));
        }
    }

    /**
     * Generates and displays video track views from the provided content
     *
     * @param qualities List of video qualities
     * @param values List of underlying raw values
     * @param selected Currently selected option
     */
    private void addVideoTracks(ArrayList<String> qualities, ArrayList<String> values, String selected) {
        clearVideoTracks();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        Resources.Theme theme = getContext().getTheme();
        // Reads the theme's selectableItemBackground resource id so each row shows the standard
        // press feedback.
        TypedArray ta = theme.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        int resid = ta.getResourceId(0, 0);

        for (String s : qualities) {
            CheckedTextView v = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice,
                    videoTrackList, false);
            v.setBackgroundResource(resid);
            v.setFocusable(true);
            v.setText(s);
            v.setMinHeight(20);
            v.setTextColor(ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text));

            v.setOnClickListener(this);
            videoTrackViews.add(v);
            videoTrackList.addView(v);
        }
        // Chooses the checked row: the selected value first, then the default quality, then the
        // first row. For example, with values [a, b, c], selected x and default b, row 1 is
        // checked. The first row is used only when qualities has at least one entry.
        if (values.indexOf(selected) == -1) {
            if (values.indexOf(defaultVideoQuality) == -1) {
                videoTrackViews.get(0).setChecked(true);
            } else {
                videoTrackViews.get(values.indexOf(defaultVideoQuality)).setChecked(true);
            }
        } else {
            videoTrackViews.get(values.indexOf(selected)).setChecked(true);
        }
    }

    @Override
    public void onSettingsChanged() {
        // Persists current choices first, then lets pending user clicks override them, then
        // dismisses the loading dialog.
        saveSettings();
        updateTrackEnabled();
        setLoading(false);
    }

    /**
     * Saves the selected config options
     */
    private void saveSettings() {

        AppSettings appSettings = ((MyApplication) getActivity().getApplication()).getAppConfig();
        // With starting on, the stored quality and audio are null when adaptive is on, or the
        // defaults when adaptive is off; with starting off, the user's selections are stored
        // either way.
        boolean starting = startingSwitch.isChecked();
        appSettings.setAuthToken(selectedVideoId);
        appSettings.setNotificationsEnabled(starting);
        if (adaptiveSwitch.isChecked()) {
            appSettings.setUserId(starting ? null : selectedVideoQuality);
            appSettings.setServerUrl(starting ? null : selectedAudioUrl);
        } else {
            appSettings.setUserId(starting ? defaultVideoQuality : selectedVideoQuality);
            appSettings.setServerUrl(starting ? defaultAudioUrl : selectedAudioUrl);
        }
        appSettings.setAnalyticsEnabled(adaptiveSwitch.isChecked());
    }

    /**
     * Generates and displays audio track views from the provided content
     *
     * @param qualities List of audio qualities
     * @param values List of underlying raw values
     * @param selected Currently selected option
     */
    private void addAudioTracks(ArrayList<String> qualities, ArrayList<String> values, String selected) {
        clearAudioTracks();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        Resources.Theme theme = getContext().getTheme();
        TypedArray ta = theme.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        int resid = ta.getResourceId(0, 0);
        for (String s : qualities) {
            CheckedTextView v = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice,
                    audioTrackList, false);
            v.setBackgroundResource(resid);
            v.setFocusable(true);
            v.setText(s);
            v.setTextColor(ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text));

            v.setOnClickListener(this);
            audioTrackViews.add(v);
            audioTrackList.addView(v);
        }
        // Unlike video, there is no default fallback: an unknown selection checks the first row,
        // so audioOptions must not be empty.
        if (values.indexOf(selected) >= 0) {
            audioTrackViews.get(values.indexOf(selected)).setChecked(true);
        } else {
            audioTrackViews.get(0).setChecked(true);
        }
    }

    public void clearUrlError() {
        videoUrlField.setError(null);
    }

    @Override
    public void onVideoOptions(ArrayList<String> qualityLabels, ArrayList<String> qualities, String filtered, String defaultTrack) {
        defaultVideoQuality = defaultTrack;
        videoQualityLabels = qualityLabels;
        videoQualityValues = qualities;
        // Priority is current selection, then filtered, then defaultTrack; e.g. selected null,
        // filtered null and defaultTrack 720 gives 720.
        String selected = selectedVideoQuality != null ? selectedVideoQuality : (filtered != null ? filtered : defaultTrack);
        selectedVideoQuality = selected;
        addVideoTracks(qualityLabels, qualities, selected);
        // Saves before updateTrackEnabled, so a pending user choice is applied to the fields but
        // not written until the next save.
        saveSettings();
        updateTrackEnabled();
    }

    public PlainMediaItem getTrackListener() {
        return trackListener;
    }

    public void setLoading(boolean loading) {
        // The dialog is created in onCreateView, so the null check covers calls made before the
        // view exists.
        if (loadingDialog != null) {
            if (loading) {
                loadingDialog.showLoadingMessage(getActivity(), getString(R.string.config_loading_text));
            } else {
                loadingDialog.dismissLoading();
            }
        }
        // Titles and track lists are hidden while loading and shown again when loading ends.
        videoTitle.setVisibility(loading ? View.GONE : View.VISIBLE);
        videoTrackList.setVisibility(loading ? View.GONE : View.VISIBLE);
        audioTitle.setVisibility(loading ? View.GONE : View.VISIBLE);
        audioTrackList.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    public void setListener(PlainMediaItem listener) {
        this.trackListener = listener;
    }

    @Override
    public void onAudioOptions(ArrayList<String> audioOptions, ArrayList<String> values, String filtered, String defaultTrack) {
        defaultAudioUrl = defaultTrack;
        audioTrackLabels = audioOptions;
        audioTrackValues = values;
        // Audio falls back only to filtered, not defaultTrack; if both are null, addAudioTracks
        // checks the first row.
        String selected = selectedAudioUrl != null ? selectedAudioUrl : filtered;
        selectedAudioUrl = selected;
        addAudioTracks(audioOptions, values, selected);
        // This path also calls setLoading(false), so the loading dialog closes after audio options
        // arrive, not after video options.
        onSettingsChanged();
    }

    public void showUrlError(String error) {
        videoUrlField.setError(error);
    }

    @Override
    public void onVideoSelected(MediaItem video) {
        // Keeps the chosen media item, shows the switches and audio controls hidden by
        // onVideosLoaded, then asks the loader for this item's tracks, which come back through
        // onVideoOptions and onAudioOptions.
        setListener((PlainMediaItem) video);
        adaptiveSwitch.setVisibility(View.VISIBLE);
        startingSwitch.setVisibility(View.VISIBLE);
        audioTrackList.setVisibility(View.VISIBLE);
        startingCheckbox.setVisibility(View.VISIBLE);
        adaptiveCheckbox.setVisibility(View.VISIBLE);
        audioTitle.setVisibility(View.VISIBLE);
        configLoader.loadMedia(video.getUri());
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

    public static FacebookConfigFragment newInstance() {
        return new FacebookConfigFragment();
    }

    @Override
    public void onVideosLoaded(ArrayList<MediaItem> videos) {
        videoQualityLabels.clear();
        videoQualityValues.clear();
        videoQualityLabels.add("SD");
        videoQualityLabels.add("HD");
        // Keeps SD or HD compared without case, otherwise uses HD. A lower-case value such as hd
        // passes here but does not match the SD and HD labels in addVideoTracks, so it falls back
        // to the default or the first row.
        if (selectedVideoQuality == null || selectedVideoQuality.isEmpty() || (!selectedVideoQuality.equalsIgnoreCase("HD") && !selectedVideoQuality.equalsIgnoreCase("SD"))) {
            selectedVideoQuality = "HD";
        }
        // In this mode only the quality rows stay visible; both switches are unchecked so
        // saveSettings stores the selected quality.
        adaptiveSwitch.setChecked(false);
        adaptiveSwitch.setVisibility(View.GONE);
        startingSwitch.setChecked(false);
        startingSwitch.setVisibility(View.GONE);
        audioTrackList.setVisibility(View.GONE);
        startingCheckbox.setVisibility(View.GONE);
        adaptiveCheckbox.setVisibility(View.GONE);
        // Labels double as values here, so a clicked row stores its own text, SD or HD.
        videoQualityValues = videoQualityLabels;
        addVideoTracks(videoQualityLabels, videoQualityLabels, selectedVideoQuality);
        saveSettings();
        setLoading(false);
        audioTitle.setVisibility(View.GONE);
    }

    @Override
    public void setValue(String errorKey) {
        // Error path: stops loading and shows the given text on the URL field.
        setLoading(false);
        showUrlError(errorKey);
    }
}
