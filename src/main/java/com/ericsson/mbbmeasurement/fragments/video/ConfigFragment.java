/*
 * Lets the user enter a video id, loads that video's available tracks, and lists them as
 * single-choice rows whose pick is written to AppSettings. On view creation it reads the saved id
 * and track from AppSettings and starts a YoukuVideoLoadTask at once, and the send button and the
 * keyboard's done action start new loads. The task reports back through VideoCallback.
 * onVideosLoaded builds parallel label and key lists, picks a track and hands both to showTracks,
 * while setValue ends loading and flags the id. trackViews, trackLabels and trackKeys share one
 * index order, and the click handler relies on it to map a checked row back to its key.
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
import androidx.core.content.ContextCompat;

import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.manifest.MediaItem;
import com.ericsson.mbbmeasurement.streaminfo.MediaInfo;
import com.ericsson.mbbmeasurement.video.VideoCallback;
import com.ericsson.mbbmeasurement.video.YoukuVideoLoadTask;
import com.ericsson.mbbmeasurement.view.LoadingDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class ConfigFragment extends BaseMeasurementFragment implements View.OnClickListener, VideoCallback, MainPagerActivity.BackHandler {
    /**
     * Shortest typed id that starts a load. A 12-character entry only turns the text red, while an
     * empty field falls back to the default id.
     */
    private final int minIdLength = 13;

    private LoadingDialog loadingOverlay;
    private LinearLayout trackListView;
    private TextView videoUrlText, titleText;
    private ArrayList<CheckedTextView> trackViews;
    /**
     * trackLabels and trackKeys are filled in one loop of onVideosLoaded, and showTracks adds one
     * row per label in the same order, so index i in all three lists names the same track.
     */
    private ArrayList<String> trackLabels, trackKeys;
    /**
     * videoId is the id last sent to the load task. selectedTrack is the chosen track key, and the
     * empty string means none is chosen yet.
     */
    private String videoId, selectedTrack;
    private Button sendButton;
    /**
     * Kept so onDestroyView can cancel a load that is still running.
     */
    private YoukuVideoLoadTask loadTask;

    public static ConfigFragment newInstance() {
        return new ConfigFragment();
    }

    /**
     * Empties the on-screen list and trackViews together, so the index match with trackLabels and
     * trackKeys holds for the next showTracks.
     */
    private void clearTrackViews() {
        trackListView.removeAllViews();
        trackViews.clear();
    }

    private void saveVideoId() {
        AppSettings appSettings = ((MyApplication) getActivity()
                .getApplication()).getAppConfig();
        // Writes the current videoId into the app's AppSettings through setProxyHost.
        appSettings.setProxyHost(videoId);
    }

    private void saveSelectedTrack() {
        AppSettings appSettings = ((MyApplication) getActivity().getApplication()).getAppConfig();
        // An empty key is never stored, so clearing the selection before a new load keeps the
        // previously saved track until a new one is chosen.
        if (!selectedTrack.equals("")) {
            appSettings.setBackupEndpoint(selectedTrack);
        }
    }

    public void clearError(){
        videoUrlText.setError(null);
    }

    public void showIdError(){
        videoUrlText.setError(getString(R.string.error_video_id));
    }

    @Override
    public void onClick(View view) {
        if (view instanceof CheckedTextView) {
            // Only rows that are children of the track list are handled, since indexOf returns -1
            // for any other CheckedTextView.
            int index = trackListView.indexOfChild(view);
            if (index > -1) {
                // Unchecks every other row so at most one track shows as selected.
                for (CheckedTextView trackView : trackViews) {
                    if (trackView == view) {
                        continue;
                    }
                    trackView.setChecked(false);
                }

                CheckedTextView trackView = (CheckedTextView) view;
                trackView.setChecked(true);

                if (trackView.isChecked()) {
                    // Looks up the row's text in trackLabels and takes the key at the same index.
                    // If two labels are identical, the first one's key wins.
                    selectedTrack = trackKeys.get(trackLabels.indexOf(trackView.getText().toString()));
                }
                // Both the id and the track are saved on each pick, so AppSettings holds a
                // matching pair.
                saveVideoId();
                saveSelectedTrack();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_config_fragment, container, false);
        trackListView = (LinearLayout) view.findViewById(R.id.video_track_list_view);
        videoUrlText = (TextView) view.findViewById(R.id.txt_video_url);
        titleText = (TextView) view.findViewById(R.id.title_video);

        TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.txt_url_container);
        // The hint shows the default id in brackets, which is the value used when the field is
        // left empty.
        textInputLayout.setHint(getString(R.string.video_id_hint) + " (" + getString(R.string.default_youku_video_id) + ")");
        sendButton = (Button) view.findViewById(R.id.send_id);
        // The lists are created here, before onViewCreated starts the first load whose callback
        // fills them.
        trackViews = new ArrayList<>();
        trackLabels = new ArrayList<>();
        trackKeys = new ArrayList<>();

        loadingOverlay = new LoadingDialog();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoId = ((MyApplication) getActivity().getApplication()).getAppConfig().getRegionCode();
        // The saved id is shown in the field only when it differs from the default, so a default
        // id leaves the field empty with the hint visible.
        if(!videoId.equals(getString(R.string.default_youku_video_id))) {
            videoUrlText.setText(videoId);
        }
        // Restores the saved track key, so the first load re-checks it instead of choosing a new
        // one.
        selectedTrack = ((MyApplication) getActivity().getApplication()).getAppConfig().getCountryCode();
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Three cases. With 13 or more characters, the typed id loads with no track
                // chosen, so onVideosLoaded picks one. An empty field loads the default id with
                // the default track preset. Anything from 1 to 12 characters only turns the text
                // red.
                if (videoUrlText.length() >= minIdLength) {
                    videoId = videoUrlText.getText().toString();
                    saveVideoId();
                    setLoading(true);
                    // Clearing the selection makes onVideosLoaded choose a track afresh for the
                    // new id.
                    selectedTrack = "";
                    clearTrackViews();
                    clearError();

                    loadTask = new YoukuVideoLoadTask(getContext(), ConfigFragment.this, videoId);
                    loadTask.execute();

                } else if (videoUrlText.length() == 0){
                    videoId = getString(R.string.default_youku_video_id);
                    saveVideoId();
                    selectedTrack = getString(R.string.default_youku_track);
                    setLoading(true);
                    clearTrackViews();
                    clearError();

                    loadTask = new YoukuVideoLoadTask(getContext(), ConfigFragment.this, videoId);
                    loadTask.execute();

                } else {
                    videoUrlText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_red_dark));
                }
            }
        });

        videoUrlText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit removes the listed tracks because they belong to the previous id. The
                // colour then marks whether the length reaches minIdLength.
                clearTrackViews();
                if (videoUrlText.length() >= minIdLength) {
                    videoUrlText.setTextColor(ContextCompat.getColor(getContext(),R.color.Dark_theme_palette_Text));
                }else{
                    videoUrlText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_red_dark));
                }
            }
        });

        videoUrlText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done action runs the same checks as a press on the send button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendButton.performClick();
                    return true;
                }
                return false;
            }
        });

        // The first load uses the saved id without waiting for the button, so the list fills on
        // opening.
        setLoading(true);

        loadTask = new YoukuVideoLoadTask(getContext(), this, videoId);
        loadTask.execute();
    }

    @Override
    public void onDestroyView() {
        // A load still running would report to a fragment that has left its activity.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Rebuilds the list with one single-choice row per label, then checks the row at the index of
     * selectedTrack in trackKeys, if present. The parameters shadow the fields of the same names.
     */
    private void showTracks(ArrayList<String> trackLabels, ArrayList<String> trackKeys, String selectedTrack) {

        clearTrackViews();

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        // Takes the theme's selectableItemBackground so rows get the standard touch feedback.
        // getResourceId yields 0 when the attribute has no resource.
        TypedArray attrs = getContext().getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.selectableItemBackground
        });

        int selectorBackgroundId = attrs.getResourceId(0, 0);

        for (String trackLabel : trackLabels) {
            CheckedTextView trackTextView = (CheckedTextView) layoutInflater.inflate(
                    android.R.layout.simple_list_item_single_choice, trackListView, false);
            trackTextView.setBackgroundResource(selectorBackgroundId);
            trackTextView.setFocusable(true);
            trackTextView.setText(trackLabel);
            trackTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text));
            trackTextView.setOnClickListener(this);

            trackViews.add(trackTextView);
            trackListView.addView(trackTextView);
        }
    // A null or unknown key leaves every row unchecked.
    if (null != selectedTrack)
            if (trackKeys.indexOf(selectedTrack) > -1) {
                trackViews.get(trackKeys.indexOf(selectedTrack)).setChecked(true);
            }
    }

    /**
     * Besides the overlay, this hides the title and track list while loading, so rows from an
     * earlier id are not shown during a load.
     */
    public void setLoading(boolean loading) {
        if (loadingOverlay != null) {
            if (loading) {
                loadingOverlay.showLoadingMessage(getActivity(), getString(R.string.config_loading_text));
            } else {
                loadingOverlay.dismissLoading();
            }
        }

        titleText.setVisibility(loading ? View.GONE : View.VISIBLE);
        trackListView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void handleBack() {
        //empty interface implementation
    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        return this;
    }

    @Override
    public boolean canHandleBack(){
        // Always true, so the back query counts this page as able to handle back, while handleBack
        // itself does nothing.
        return true;
    }

    @Override
    public void onVideoSelected(MediaItem mediaItem) {

    }

    @Override
    public void onVideosLoaded(ArrayList videoList) {

        // Both lists are reset before refilling, so they stay equal in length and in step with the
        // rows showTracks builds.
        trackLabels.clear();
        trackKeys.clear();

        Iterator<MediaInfo> mediaInfoIterator = videoList.iterator();
        MediaInfo mediaInfo;
        String trackKey;
        while (mediaInfoIterator.hasNext()) {
            mediaInfo = mediaInfoIterator.next();
            // Example: identifier flvhd, 640 by 360, source en gives the label "flvhd  640x360.
            // Language: en" and the key "flvhd-en".
            trackLabels.add(mediaInfo.getIdentifier() + "  " + mediaInfo.getWidth() + "x" + mediaInfo.getHeight() + ". Language: " +  mediaInfo.getSourceName());
            trackKey = mediaInfo.getIdentifier() + "-" + mediaInfo.getSourceName();
            trackKeys.add(trackKey);
            // When no track is kept from before, the precedence is: first item with identifier
            // flvhd, else first with mp4sd, else the first item in the list.
            if (selectedTrack.equals("")) {
                if (mediaInfo.getIdentifier().equals("flvhd")) {
                    selectedTrack = trackKey;
                }
            }
        }

        if (selectedTrack.equals("") && videoList != null && videoList.size() > 0) {
            mediaInfoIterator = videoList.iterator();
            while (mediaInfoIterator.hasNext()) {
                mediaInfo = mediaInfoIterator.next();
                trackKey = mediaInfo.getIdentifier() + "-" + mediaInfo.getSourceName();
                if (selectedTrack.equals("")) {
                    if (mediaInfo.getIdentifier().equals("mp4sd")) {
                        selectedTrack = trackKey;
                    }
                }
            }
        }

        if (selectedTrack.equals("") && videoList != null && videoList.size() > 0) {
            selectedTrack = ((MediaInfo) videoList.get(0)).getIdentifier() + "-" +((MediaInfo) videoList.get(0)).getSourceName();
        }
        // The chosen key is saved before the rows are built, so AppSettings matches the row that
        // showTracks checks.
        saveSelectedTrack();

        showTracks(trackLabels, trackKeys, selectedTrack);
        setLoading(false);


    }

    @Override
    public void setValue(String string) {
        // Treats this callback as a failed load: ends loading and marks the id field with the id
        // error message.
        setLoading(false);
        showIdError();
    }
}
