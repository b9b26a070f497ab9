/*
 * Lets the user enter a video id, loads its format profiles with VideoLoadTask, and shows them as
 * a single-choice track list. onViewCreated reads the stored id and track from AppSettings and
 * starts a load; the send button starts new loads. The task reports back through VideoCallback:
 * onVideosLoaded picks a track and builds the list, and setValue marks the id as an error.
 * Clicking a row, or a completed load, saves the id and track through AppSettings. Edits to the
 * field drop the shown tracks until the next load.
 */
package com.ericsson.mbbmeasurement.fragments.video;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ericsson.mbbmeasurement.streaminfo.FormatProfile;
import com.ericsson.mbbmeasurement.video.VideoCallback;
import com.ericsson.mbbmeasurement.video.VideoLoadTask;
import com.ericsson.mbbmeasurement.view.LoadingDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class VideoConfigFragment extends BaseMeasurementFragment implements View.OnClickListener, VideoCallback, MainPagerActivity.BackHandler {
	
	private VideoLoadTask fetchTask;
	/**
	 * Id that was last loaded or is being loaded; it is saved by saveVideoId.
	 */
	private String videoId;
	/**
	 * An empty string means no track is chosen yet, which lets onVideosLoaded pick one.
	 */
	private String selectedTrackId;
	/**
	 * Send needs at least this many characters, the length from which the text turns the normal
	 * color.
	 */
	private final int minIdLength = 9;
	private Button sendButton;
	private TextView urlInput;
	private TextView titleView;
	private LinearLayout trackListView;
	/**
	 * trackViews, trackNames and trackIds are parallel: index i in each refers to the same format
	 * profile.
	 */
	private ArrayList<CheckedTextView> trackViews;
	private ArrayList<String> trackNames;
	private ArrayList<String> trackIds;
	private LoadingDialog loadingDialog;
	
	/**
	 * Removes only the rows; trackNames and trackIds stay until the next onVideosLoaded.
	 */
	private void clearTrackViews() {
		trackListView.removeAllViews();
		trackViews.clear();
	}
	
	public static VideoConfigFragment newInstance() {
		return new VideoConfigFragment();
	}
	
	private void saveVideoId() {
		MyApplication app = (MyApplication)getActivity().getApplication();
		AppSettings config = app.getAppConfig();
		config.setLanguage(videoId);
	}
	
	private void saveTrackId() {
		MyApplication app = (MyApplication)getActivity().getApplication();
		AppSettings config = app.getAppConfig();
		// An empty id is not stored, so the previously saved track stays in place.
		if (!selectedTrackId.equals(""))
			config.setRegion(selectedTrackId);
	}
	
	public void clearUrlError() {
		urlInput.setError(null);
	}
	
	public void showUrlError() {
		urlInput.setError(getString(R.string.error_video_id));
	}
	
	@Override
	public void onClick(View v) {
		// Reacts only to rows inside the track list and unchecks the others, so exactly one row
		// stays checked.
		if (v instanceof CheckedTextView && trackListView.indexOfChild(v) > -1) {
			for (CheckedTextView radio: trackViews) {
				if (radio != v)
					radio.setChecked(false);
			}
			CheckedTextView checked = (CheckedTextView) v;
			checked.setChecked(true);
			if (checked.isChecked())
				selectedTrackId = trackIds.get(trackNames.indexOf(checked.getText().toString()));
			saveVideoId();
			saveTrackId();
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.simple_config_fragment, container, false);
		trackListView = (LinearLayout) rootView.findViewById(R.id.video_track_list_view);
		urlInput = (TextView) rootView.findViewById(R.id.txt_video_url);
		titleView = (TextView) rootView.findViewById(R.id.title_video);
		sendButton = (Button) rootView.findViewById(R.id.send_id);
		TextInputLayout inputLayout = (TextInputLayout) rootView.findViewById(R.id.txt_url_container);
		// The default id appears in brackets in the hint, so an empty field visibly means the
		// default.
		String hint = getString(R.string.video_id_hint) + " (" + getString(R.string.default_iqiyi_video_id) + ")";
		inputLayout.setHint(hint);
		// The lists are created here, before onViewCreated and any callback uses them.
		trackViews = new ArrayList<>();
		trackNames = new ArrayList<>();
		trackIds = new ArrayList<>();
		loadingDialog = new LoadingDialog();
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		MyApplication app = (MyApplication)getActivity().getApplication();
		AppSettings config = app.getAppConfig();
		videoId = config.getRemoteHost();
		// The field stays empty when the stored id is the default, so the hint shows it instead.
		if (!videoId.equals(getString(R.string.default_iqiyi_video_id)))
			urlInput.setText(videoId);
		selectedTrackId = config.getLogLevel();
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 9 characters or more loads the typed id and clears the track so onVideosLoaded
				// picks one. An empty field loads the default id and track. 1 to 8 characters does
				// nothing.
				if (urlInput.length() >= minIdLength) {
					videoId = urlInput.getText().toString();
					saveVideoId();
					showLoading(true);
					selectedTrackId = "";
					clearTrackViews();
					clearUrlError();
					fetchTask = new VideoLoadTask(getActivity().getApplicationContext(),VideoConfigFragment.this, videoId);
					fetchTask.execute();
				} else if (urlInput.length() == 0) {
					videoId = getString(R.string.default_iqiyi_video_id);
					saveVideoId();
					selectedTrackId = getString(R.string.default_iqiyi_track);
					showLoading(true);
					clearTrackViews();
					clearUrlError();
					fetchTask = new VideoLoadTask(getActivity().getApplicationContext(), VideoConfigFragment.this, videoId);
					fetchTask.execute();
				}
			}
		});
		urlInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit removes the tracks shown for the previous id. Text shorter than
				// minIdLength turns red to match the send button's length check.
				clearTrackViews();
				if (urlInput.length() >= minIdLength)
					urlInput.setTextColor(ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text));
				else
					urlInput.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_red_dark));
			}
		});
		// The initial load uses the stored id and keeps the stored track so it can be checked
		// again.
		showLoading(true);
		fetchTask = new VideoLoadTask(getActivity().getApplicationContext(),this, videoId);
		fetchTask.execute();
	}
	
	private void populateTracks(ArrayList<String> names, ArrayList<String> ids, String prevCheckedId) {
		clearTrackViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		// Resolved once from the theme and applied to every row for touch feedback.
		TypedArray ta = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
		int selectableItemBackground = ta.getResourceId(0, 0);
		
		for (String name: names) {
			CheckedTextView check = (CheckedTextView) inflater.inflate(
					android.R.layout.simple_list_item_single_choice, trackListView, false);
			check.setBackgroundResource(selectableItemBackground);
			check.setFocusable(true);
			check.setText(name);
			check.setTextColor(ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text));
			check.setOnClickListener(VideoConfigFragment.this);
			trackViews.add(check);
			trackListView.addView(check);
		}
		
		// The stored id is checked only if the new profiles contain it; otherwise no row starts
		// checked.
		if (prevCheckedId != null && ids.indexOf(prevCheckedId) > -1)
			trackViews.get(ids.indexOf(prevCheckedId)).setChecked(true);
	}
	
	public void showLoading(boolean isLoading) {
		if (loadingDialog != null) {
			if (isLoading)
				loadingDialog.showLoadingMessage(getActivity(), getString(R.string.config_loading_text));
			else
				loadingDialog.dismissLoading();
		}
		// While loading, the title and track list are hidden behind the loading dialog.
		titleView.setVisibility(!isLoading ? View.VISIBLE : View.GONE);
		trackListView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void onVideosLoaded(ArrayList formatProfys) {
		trackNames.clear();
		trackIds.clear();
		for (FormatProfile prof: (ArrayList<FormatProfile>)formatProfys) {
			// The profile URL must be decimal integer text, because Integer.valueOf throws
			// NumberFormatException otherwise.
			trackNames.add(FormatProfile.getQualityDescription(Integer.valueOf(prof.getUrl())));
			String id = prof.getUrl();
			trackIds.add(id);
			// If no track was chosen, the default track is taken when present. For example, with
			// an empty selection and URLs [a, default, b], the default is picked. Without it, the
			// first profile is used, and an empty list leaves the selection empty and unsaved.
			if (selectedTrackId.equals("") && id.equals(getString(R.string.default_iqiyi_track))) {
				selectedTrackId = id;
			}
		}
		if (selectedTrackId.equals("") && formatProfys.size() > 0)
			selectedTrackId = ((FormatProfile)formatProfys.get(0)).getUrl();
		saveTrackId();
		
		populateTracks(trackNames, trackIds, selectedTrackId);
		showLoading(false);
	}
	
	@Override
	public void setValue(String value) {
		// The value is ignored; loading ends and the id field shows an error.
		showLoading(false);
		showUrlError();
	}
	
	@Override
	public void handleBack() {
	
	}
	
	@Override
	public void onVideoSelected(MediaItem video) {
	
	}
	
	@Override
	public MainPagerActivity.BackHandler getChildHandler() {
		return this;
	}
	
	@Override
	public boolean canHandleBack() {
		// Back presses are never intercepted here.
		return true;
	}
}
