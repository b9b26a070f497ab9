/*
 * Lets the user choose a YouTube URL or video id and the video and audio tracks to measure with,
 * and writes those choices to the application's AppSettings. When the view is created it loads the
 * saved values, wires the switches and the send button, and starts a UrlFetchTask for the current
 * id. onVideoSelected hands the received item's URI to a TrackListManager, which reports parallel
 * lists of track URLs and ids through onVideoTracks and onAudioTracks. Those callbacks rebuild the
 * single-choice rows, merge in the stored selection, save, and re-apply the switch rules in
 * updateTrackViews. The selected and pending id fields are shared by row clicks, switches and
 * callbacks, and each such change ends in saveSettings.
 */
package com.ericsson.mbbmeasurement.fragments.video;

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
import com.ericsson.mbbmeasurement.config.RemoteConfigHelper;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.manifest.CaptionTrack;
import com.ericsson.mbbmeasurement.manifest.MediaItem;
import com.ericsson.mbbmeasurement.video.TrackListManager;
import com.ericsson.mbbmeasurement.video.UrlFetchTask;
import com.ericsson.mbbmeasurement.video.VideoCallback;
import com.ericsson.mbbmeasurement.view.LoadingDialog;
import com.google.android.material.textfield.TextInputLayout;

import app.playback.metrics.UrlParser;

import java.util.ArrayList;

/**
 * Acts as click listener for the rows and switches, as the TrackListManager listener, as the fetch
 * callback and as the pager's back handler.
 */
public class YoutubeConfigFragment extends BaseMeasurementFragment implements View.OnClickListener, TrackListManager.StreamListListener, VideoCallback, MainPagerActivity.BackHandler {
    private View rootView;
    private TextView urlText;
    private SwitchCompat adaptiveSwitch;
    private SwitchCompat startingSwitch;
    private SwitchCompat quicSwitch;
    private LinearLayout videoTrackContainer;
    private LinearLayout audioTrackContainer;

    private TextView videoTitle;
    private TextView audioTitle;
    private Button sendButton;
    /**
     * Id or URL whose tracks are shown; the send button compares the edited text against it to
     * decide whether stored selections must be dropped.
     */
    private String currentUrl;
    private String selectedVideoId;
    private String selectedAudioId;
    /**
     * Set only when the user clicks a row, and reapplied over the selected ids by
     * updateTrackViews, so a user's pick outlives later refreshes.
     */
    private String pendingVideoId;
    private String pendingAudioId;

    /**
     * The view, URL and id lists for a track type are parallel: row i shows url i and stands for
     * id i. Row text is matched back to its id by looking it up in the URL list.
     */
    private ArrayList<CheckedTextView> videoTrackViews;
    private ArrayList<String> videoTrackUrls;
    private ArrayList<String> videoTrackIds;
    private ArrayList<CheckedTextView> audioTrackViews;
    private ArrayList<String> audioTrackUrls;
    private ArrayList<String> audioTrackIds;
    private TrackListManager trackManager;
    private LoadingDialog loadingDialog;
    private UrlFetchTask fetchTask;
    private final int minUrlLength = 10;
    private CaptionTrack streamInfo;

    private void updateTrackViews() {
        // A pending id, from a user click, wins over the selected id; a null pending id leaves the
        // selected one as it is.
        selectedVideoId = pendingVideoId == null ? selectedVideoId : pendingVideoId;
        selectedAudioId = pendingAudioId == null ? selectedAudioId : pendingAudioId;

        // With the starting switch on, every audio row is disabled so the fixed profile cannot be
        // changed.
        for (int i = 0; i < audioTrackContainer.getChildCount(); i++) {
            audioTrackContainer.getChildAt(i).setEnabled(!startingSwitch.isChecked());
        }

        // In adaptive mode only webm video tracks can be chosen; the webm x360 track is the fallback
        boolean requiresUserSelection = false;
        int webmX360Index = 0;
        for (int i = 0; i < videoTrackContainer.getChildCount(); i++) {

            // Uses index i in both the container and videoTrackUrls, so this loop relies on the
            // rows having been built from videoTrackUrls. With no rows yet, as in loadSettings,
            // neither loop runs.
            if (adaptiveSwitch.isChecked() && !startingSwitch.isChecked() && !videoTrackUrls.get(i).contains("webm")) {
                videoTrackContainer.getChildAt(i).setEnabled(false);
                requiresUserSelection = true;
            } else {
                if (videoTrackUrls.get(i).contains("webm") && videoTrackUrls.get(i).contains("x360")) {
                    // If several URLs match, the last one wins; with none, the fallback stays at
                    // row 0.
                    webmX360Index = i;
                }
                videoTrackContainer.getChildAt(i).setEnabled(!startingSwitch.isChecked());
            }
        }

        // Only when some non-webm row was disabled and nothing is selected yet is the fallback row
        // clicked. This goes through onClick, which records its id and saves. Example: three rows
        // where only row 2 is webm x360, adaptive on, starting off and no selection leads to a
        // click on row 2.
        if (requiresUserSelection && selectedVideoId == null) {
            videoTrackContainer.getChildAt(webmX360Index).performClick();
        }
    }

    private void clearAudioTrackViews() {
        audioTrackContainer.removeAllViews();
        audioTrackViews.clear();
    }

    private void clearVideoTrackViews() {
        videoTrackContainer.removeAllViews();
        videoTrackViews.clear();
    }

    private void loadSettings() {
        // Reads the stored URL or id. The text field is filled only when the value differs from
        // the remote default, so the default shows as the hint and the field stays empty.
        currentUrl = ((MyApplication) getActivity().getApplication()).getAppConfig().getDeviceId();
        if(!currentUrl.equals(RemoteConfigHelper.getDefaultYoutubeVideoId(getActivity())))
        urlText.setText(currentUrl);

        selectedVideoId = ((MyApplication) getActivity().getApplication()).getAppConfig().getDeviceModel();
        selectedAudioId = ((MyApplication) getActivity().getApplication()).getAppConfig().getTimezone();
        boolean isInTestMode = ((MyApplication) getActivity().getApplication()).getAppConfig().isTestMode();

        // The starting switch is on either in test mode with no stored video id, or outside test
        // mode when the stored pair is exactly "243" and "140". For example, test mode off with
        // video "243" and audio "140" turns it on, while "243" with "251" leaves it off.
        startingSwitch.setChecked((isInTestMode && selectedVideoId == null || (!isInTestMode && ("243".equals(selectedVideoId) && "140".equals(selectedAudioId)))));
        adaptiveSwitch.setChecked(isInTestMode);
        // Must follow both setChecked calls above, because updateTrackViews reads the switch
        // states.
        updateTrackViews();
        quicSwitch.setChecked(((MyApplication) getActivity().getApplication()).getAppConfig().isProxyEnabled());
    }

    public static YoutubeConfigFragment newInstance() {
        YoutubeConfigFragment fragment = new YoutubeConfigFragment();
        return fragment;
    }

    /**
     * Writes the URL, the two track ids and the switch states to the shared config object. The
     * track ids depend on two switches, as the branches below show.
     */
    private void saveSettings() {
        AppSettings appCfg = ((MyApplication) getActivity().getApplication()).getAppConfig();
        boolean isBasicProfile = startingSwitch.isChecked();
        appCfg.setBuildNumber(currentUrl);
        // In adaptive mode the starting profile stores null ids. Outside adaptive mode it stores
        // the fixed pair "243" and "140", which loadSettings recognises again. Otherwise the
        // user's selected ids are stored.
        if (adaptiveSwitch.isChecked()) {
            appCfg.setInstallSource(isBasicProfile ? null : selectedVideoId);
            appCfg.setProxyPort(!isBasicProfile ? selectedAudioId : null);
        } else {
            appCfg.setInstallSource(isBasicProfile ? "243" : selectedVideoId);
            appCfg.setProxyPort(isBasicProfile ? "140" : selectedAudioId);
        }

        appCfg.setVerboseLogging(adaptiveSwitch.isChecked());
        appCfg.setDarkMode(quicSwitch.isChecked());
    }


    public void clearUrlError() {
        urlText.setError(null);
    }

    public CaptionTrack getStreamInfo() {
        return streamInfo;
    }

    @Override
    public void onClick(View v) {

        // Checks that the clicked row belongs to the video container. Single choice is kept by
        // unchecking every other row, then checking this one.
        if (v instanceof CheckedTextView && !(videoTrackContainer.indexOfChild(v) <= -1)) {
            for (CheckedTextView vv : videoTrackViews) {
                if (vv != v) {
                    vv.setChecked(false);
                }
            }
            CheckedTextView clr = (CheckedTextView) v;
            clr.setChecked(true);
            if (clr.isChecked()) {
                // Finds the id by matching the row label against videoTrackUrls. If two URLs are
                // equal, the first one's id is used.
                selectedVideoId = videoTrackIds.get(videoTrackUrls.indexOf(clr.getText().toString()));
                pendingVideoId = selectedVideoId;
            }

        } else if (v instanceof CheckedTextView && !(audioTrackContainer.indexOfChild(v) <= -1)) {
            for (CheckedTextView vv : audioTrackViews) {
                if (vv != v) {
                    vv.setChecked(false);
                }
            }
            CheckedTextView clr = (CheckedTextView) v;
            clr.setChecked(true);
            if (clr.isChecked()) {
                selectedAudioId = audioTrackIds.get(audioTrackUrls.indexOf(clr.getText().toString()));
                pendingAudioId = selectedAudioId;
            }

        } else if (v.equals(adaptiveSwitch) || v.equals(startingSwitch)) {
            updateTrackViews();
        } else if (v.equals(quicSwitch)) {

        } else return;
        saveSettings();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Views and the lists are created here, before onViewCreated calls loadSettings, which
        // needs the switches and the text field.
        rootView = inflater.inflate(R.layout.youtube_config_fragment, container, false);

        videoTrackContainer = rootView.findViewById(R.id.video_track_list_view);
        audioTrackContainer = rootView.findViewById(R.id.audio_track_list_view);
        urlText = rootView.findViewById(R.id.txt_video_url);
        adaptiveSwitch = rootView.findViewById(R.id.switch_adaptive);
        startingSwitch = rootView.findViewById(R.id.switch_starting);
        quicSwitch = rootView.findViewById(R.id.switch_quic);
        audioTitle = rootView.findViewById(R.id.title_audio);
        videoTitle = rootView.findViewById(R.id.title_video);
        sendButton = rootView.findViewById(R.id.send_id);

        TextInputLayout urlContainer = rootView.findViewById(R.id.txt_url_container);
        // Shows the remote default id in the hint, since an empty field falls back to that id on
        // send.
        urlContainer.setHint(getString(R.string.URl_or_video_id_hint) + " (" + RemoteConfigHelper.getDefaultYoutubeVideoId(getActivity()) + ")");

        videoTrackViews = new ArrayList<>();
        audioTrackViews = new ArrayList<>();

        videoTrackUrls = new ArrayList<>();
        videoTrackIds = new ArrayList<>();

        audioTrackUrls = new ArrayList<>();
        audioTrackIds = new ArrayList<>();

        loadingDialog = new LoadingDialog();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
    }

    @Override
    public void onPause() {
        // fetchTask is never reset to null, so once any fetch has started, every pause cancels it
        // and releases the track manager.
        if (fetchTask != null) {
            fetchTask.cancel(true);
            trackManager.release();
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads settings before the track manager exists and before listeners are attached, so
        // restoring the switches does not trigger saves.
        loadSettings();

        trackManager = new TrackListManager(getContext(), this);

        startingSwitch.setOnClickListener(this);
        adaptiveSwitch.setOnClickListener(this);
        quicSwitch.setOnClickListener(this);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normalises the input with UrlParser first. Replacing the text also fires the
                // text watcher, which clears both track lists.
                urlText.setText(UrlParser.extractYoutubeQuery(urlText.getText().toString()));
                // Texts longer than 10 characters are fetched as given. Lengths 1 to 10 do
                // nothing, and an empty field uses the default id below.
                if (urlText.length() > 10) {
                    // A new id drops all four selection ids and saves at once. currentUrl is still
                    // the previous value at this point, so that save stores the nulls with the old
                    // URL; the new URL is stored by the next save after tracks arrive.
                    if (!currentUrl.equals(urlText.getText().toString())) {
                        selectedVideoId = null;
                        selectedAudioId = null;
                        pendingVideoId = null;
                        pendingAudioId = null;
                        saveSettings();
                    }

                    currentUrl = urlText.getText().toString();
                    // When isLocationEnabled returns false, the fetch is skipped and the
                    // connection error is shown on the text field instead.
                    if (isLocationEnabled()) {
                        setLoading(true);
                        // The player is initialised and the old rows are cleared before the new
                        // fetch starts, so its track callbacks fill empty containers.
                        trackManager.initPlayer();
                        clearVideoTrackViews();
                        clearAudioTrackViews();
                        clearUrlError();
                        fetchTask = new UrlFetchTask(getContext(), YoutubeConfigFragment.this, currentUrl);
                        fetchTask.execute();
                    } else
                        showError(getString(R.string.connection_issues));
                }

                // An emptied field resets selections only if the default was not already loaded,
                // then fetches the default id.
                if (urlText.length() == 0) {
                    if (!currentUrl.equals(RemoteConfigHelper.getDefaultYoutubeVideoId(getActivity()))) {
                        selectedVideoId = null;
                        selectedAudioId = null;
                        pendingVideoId = null;
                        pendingAudioId = null;
                        saveSettings();
                    }

                    currentUrl = RemoteConfigHelper.getDefaultYoutubeVideoId(getActivity());
                    if (isLocationEnabled()) {
                        setLoading(true);
                        trackManager.initPlayer();
                        clearVideoTrackViews();
                        clearAudioTrackViews();
                        clearUrlError();

                        fetchTask = new UrlFetchTask(getContext(), YoutubeConfigFragment.this, currentUrl);
                        fetchTask.execute();
                    } else
                        showError(getString(R.string.connection_issues));
                }
            }
        });

        urlText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit removes the shown tracks, because they belong to the previous id. The
                // red colour marks text too short to be fetched.
                clearAudioTrackViews();
                clearVideoTrackViews();
                if (urlText.length() > 10)
                    urlText.setTextColor(ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text));
                else
                    urlText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_red_dark));
            }
        });

        urlText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard runs the same path as the send button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendButton.performClick();
                    return true;
                }
                return false;
            }
        });

        // Fetches tracks for the stored id as soon as the view is ready, without waiting for a
        // send.
        if (isLocationEnabled()) {
            trackManager.initPlayer();
            setLoading(true);
            fetchTask = new UrlFetchTask(getContext(), YoutubeConfigFragment.this, currentUrl);
            fetchTask.execute();
        } else
            showError(getString(R.string.connection_issues));
    }

    @Override
    public void onVideosLoaded(ArrayList videos) {

    }

    private void populateVideoTracks(ArrayList<String> trackList, ArrayList<String> trackIds, String activeId) {
        clearVideoTrackViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Resolves the theme's selectable background to a resource id so each row gets the
        // standard touch feedback.
        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs);
        int backgroundResource = typedArray.getResourceId(0, 0);

        for (String cue : trackList) {
            CheckedTextView textView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, videoTrackContainer, false);
            textView.setBackgroundResource(backgroundResource);
            textView.setFocusable(true);
            textView.setText(cue);
            textView.setMinHeight(20);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text));
            textView.setOnClickListener(this);
            videoTrackViews.add(textView);
            videoTrackContainer.addView(textView);
        }

        // Checks the row whose id equals activeId, or the first row when activeId is not in the
        // list. This relies on trackList and trackIds being parallel.
        if (trackIds.indexOf(activeId) == -1)
            videoTrackViews.get(0).setChecked(true);
        else
            videoTrackViews.get(trackIds.indexOf(activeId)).setChecked(true);
    }

    private void populateAudioTracks(ArrayList<String> trackList, ArrayList<String> trackIds, String activeId) {
        clearAudioTrackViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs);
        int backgroundResource = typedArray.getResourceId(0, 0);

        for (String cue : trackList) {
            CheckedTextView textView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, audioTrackContainer, false);
            textView.setBackgroundResource(backgroundResource);
            textView.setFocusable(true);
            textView.setText(cue);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text));
            textView.setOnClickListener(this);
            audioTrackViews.add(textView);
            audioTrackContainer.addView(textView);
        }
        // Only an index above 0 is used directly. Index 0 and a missing id (-1) both check row 0,
        // which gives the same result for index 0.
        if (trackIds.indexOf(activeId) > 0)
            audioTrackViews.get(trackIds.indexOf(activeId)).setChecked(true);

        else
            audioTrackViews.get(0).setChecked(true);
    }

    @Override
    public void onVideoTracks(ArrayList<String> trackList, ArrayList<String> trackIds, String activeId) {
        // Replaces the lists with the callback's own, so row indices and ids stay aligned with the
        // rows built below.
        videoTrackUrls = trackList;
        videoTrackIds = trackIds;
        // A selection already known to the fragment, from settings or an earlier click, takes
        // precedence over the manager's active id.
        activeId = selectedVideoId != null ? selectedVideoId : activeId;
        selectedVideoId = activeId;

        populateVideoTracks(trackList, trackIds, activeId);
        saveSettings();
        // Runs after the rows exist, because updateTrackViews enables rows and may click the
        // fallback row.
        updateTrackViews();
    }

    public void setLoading(boolean visible) {
        if (loadingDialog != null)
            if (visible) {
                loadingDialog.showLoadingMessage(getActivity(), getString(R.string.config_loading_text));

            } else {
                loadingDialog.dismissLoading();
            }
        // Track titles and lists stay hidden while loading, so half-built lists are never shown.
        videoTitle.setVisibility(visible ? View.GONE : View.VISIBLE);
        videoTrackContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
        audioTitle.setVisibility(visible ? View.GONE : View.VISIBLE);
        audioTrackContainer.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }

    public void setStreamInfo(CaptionTrack streamInfo) {
        this.streamInfo = streamInfo;
    }

    @Override
    public void onAudioTracks(ArrayList<String> trackList, ArrayList<String> trackIds, String activeId) {
        audioTrackUrls = trackList;
        audioTrackIds = trackIds;
        activeId = selectedAudioId != null ? selectedAudioId : activeId;
        selectedAudioId = activeId;

        populateAudioTracks(trackList, trackIds, activeId);
        saveSettings();
        updateTrackViews();
        // Loading is dismissed here and in setValue, but not in onVideoTracks.
        setLoading(false);
    }

    @Override
    public void onVideoSelected(MediaItem video) {
        // Assumes every MediaItem passed here is a CaptionTrack; the stored item is exposed
        // through getStreamInfo.
        CaptionTrack s = (CaptionTrack) video;
        setStreamInfo(s);
        trackManager.loadSource(video.getUri(), s.getTrackId());

        // Track id 2 forces the quic switch off and locks it. setChecked does not fire the click
        // listener, so the off state is saved only on the next saveSettings.
        if (s.getTrackId() == 2) {
            quicSwitch.setChecked(false);
            quicSwitch.setEnabled(false);
        } else
            quicSwitch.setEnabled(true);
    }

    public void showError(String message) {
        urlText.setError(message);
    }

    @Override
    public void setValue(String str) {
        setLoading(false);
        showError(str);
    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        return this;
    }

    @Override
    public void handleBack() {

    }

    @Override
    public boolean canHandleBack() {
        return true;
    }
}
