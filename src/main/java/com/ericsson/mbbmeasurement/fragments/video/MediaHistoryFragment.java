/*
 * Shows the stored media measurements of one history tab and lets the user export selected rows as
 * a CSV file for sharing. onCreate reads the tab type, and onResume asks MeasurementDatabase for
 * that tab's category with this fragment as the ResultCallback. The database answers through
 * onResult, which refills HistoryListAdapter on the UI thread. A long press enters selection mode
 * and reveals the select-all and send menu items. Sending writes the CSV under external storage,
 * offers it through an email chooser, then leaves selection mode.
 */
package com.ericsson.mbbmeasurement.fragments.video;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.GenericVideoHistoryDetailsActivity;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.database.callback.ResultCallback;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.LocationSample;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.MediaSummary;
import com.ericsson.mbbmeasurement.database.model.RadioSample;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.fragments.list.HistoryListAdapter;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.DialogFactory;
import com.ericsson.mbbmeasurement.util.HistoryTabType;
import com.ericsson.mbbmeasurement.view.AlertDialogView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaHistoryFragment extends BaseMeasurementFragment implements MainPagerActivity.BackHandler,ResultCallback {
	
	/**
	 * Bundle key under which the creator passes a serialized HistoryTabType; it replaces the
	 * USUAL_HISTORY default in onCreate.
	 */
	public static final String HISTORY_TYPE_KEY = "history_type_bundle_key";
	private ListView listView;
	private View rootView;
	private HistoryListAdapter adapter;
    private HistoryTabType historyType = HistoryTabType.USUAL_HISTORY;
    private MeasurementDatabase historyRepository;
	private MenuItem selectAllItem;
	private MenuItem sendItem;
	
	/**
	 * Exports only when selection mode is on and at least one row is chosen. Selection mode is
	 * switched off in every case, including when nothing was sent.
	 */
	private void sendSelected() {
		if (adapter.isSelectionMode() && !adapter.isSelectionEmpty()) {
			if (getContext() != null)
				Toast.makeText(getContext(), "Creating file to send.", Toast.LENGTH_SHORT).show();
			// exportCsvFile returns null on failure, and shareFile then does nothing.
			shareFile(exportCsvFile());
		}
		setSelectionMode(false);
	}
	
	private void clearHistory() {
		
		// Types with no case here request nothing.
		// Each category string must match the one onResume queries for the same tab.
		switch (historyType) {
			// this is passed as the callback, so any answer from the database comes back through
			// the ResultCallback methods below.
			case NETFLIX_HISTORY:
				historyRepository.clearHistory(this, "Media/Netflix");
				break;
			case YOUTUBE_NATIVE:
				historyRepository.clearHistory(this, "Media/YouTube Native");
				break;
			case USUAL_HISTORY:
				historyRepository.clearHistory(this, "Media/YouTube");
				break;
			case YOUKU_HISTORY:
				historyRepository.clearHistory(this, "Media/Youku");
				break;
			case IQIYI_HISTORY:
				historyRepository.clearHistory(this, "Media/iQIYI");
				break;
			case ERICSSON_HISTORY:
				historyRepository.clearHistory(this, "Media/Video");
				break;
			case FACEBOOK_HISTORY:
				historyRepository.clearHistory(this, "Media/Facebook");
				break;
		}
	}

	
	
	@Override
	public boolean canHandleBack() {
		if (adapter.isSelectionMode()) {
			setSelectionMode(false);
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = this.getArguments();
		if (arguments != null) {
			// Arguments replace the default tab type; without arguments the tab stays
			// USUAL_HISTORY.
			historyType = (HistoryTabType) arguments.getSerializable(HISTORY_TYPE_KEY);
		}
		adapter = new HistoryListAdapter(getContext());

		// Built here, before onResume first queries it, from the application rather than the
		// activity.
		historyRepository = new MeasurementDatabase(getActivity().getApplication());
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.history_menu, menu);
		selectAllItem = menu.findItem(R.id.menu_select_all);
		// All four states map to the same color, so the checkbox tint does not change with
		// enabled, checked or pressed state.
		int[][]	colors = new int[][] {
				new int[] {android.R.attr.state_enabled},
				new int[] { -android.R.attr.state_enabled},
				new int[] {-android.R.attr.state_checked},
				new int[] {android.R.attr.state_pressed}
		};
		int[] selection = new int[]{
				ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text),
				ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text),
				ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text),
				ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text)
		};
		CheckBox selectBox = (CheckBox) selectAllItem.getActionView();
		selectBox.setButtonTintList(new ColorStateList(colors, selection));
		// The checkbox's new checked state is forwarded, so one tap selects every row and the next
		// clears them.
		selectBox.setOnClickListener(v -> adapter.selectAll(selectBox.isChecked()));
		sendItem = menu.findItem(R.id.menu_send);
		if (sendItem.getIcon() != null) {
			sendItem.getIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text), PorterDuff.Mode.SRC_ATOP);
		}
		// Both items start hidden; setMenuItemsVisible shows them only while selection mode is on.
		selectAllItem.setVisible(false);
		sendItem.setVisible(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.generic_media_history_fragment, container, false);
		listView = rootView.findViewById(R.id.list_container);
		// Without this call, onCreateOptionsMenu would never run for this fragment.
		setHasOptionsMenu(true);
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		( (AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_send:
				sendSelected();
				return true;
				default:
					return super.onOptionsItemSelected(item);
		}
	}
	
	
	@Override
	public void onResume() {
		// Old rows are invalidated at once, and onResult replaces them when the query finishes.
		// The category per tab must match the one clearHistory deletes, or the two would act on
		// different rows.
		adapter.notifyDataSetInvalidated();
		switch (historyType) {
			case NETFLIX_HISTORY:
				historyRepository.runSampleTask(this, historyType, "Media/Netflix");
				break;
			case YOUTUBE_NATIVE:
				historyRepository.runSampleTask(this, historyType, "Media/YouTube Native");
				break;
			case USUAL_HISTORY:
				historyRepository.runSampleTask(this, historyType, "Media/YouTube");
				break;
			case YOUKU_HISTORY:
				historyRepository.runSampleTask(this, historyType, "Media/Youku");
				break;
			case IQIYI_HISTORY:
				historyRepository.runSampleTask(this, historyType, "Media/iQIYI");
				break;
			case ERICSSON_HISTORY:
				historyRepository.runSampleTask(this, historyType, "Media/Video");
				break;
			case FACEBOOK_HISTORY:
				historyRepository.runSampleTask(this, historyType, "Media/Facebook");
				break;
		}
		super.onResume();
	}
	
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView.setAdapter(adapter);
		// The first long press enters selection mode and selects the pressed row, checking the box
		// immediately rather than waiting for a rebind. The position is added only if absent, so
		// it is never stored twice. In selection mode the handler returns false and leaves the
		// event unconsumed.
		listView.setOnItemLongClickListener((parent, view1, position, id) -> {
			if (!adapter.isSelectionMode()) {
				setSelectionMode(true);
				((CheckBox) view1.findViewById(R.id.history_multichoise_check)).setChecked(true);
				if (!adapter.isPositionSelected(position))
					adapter.addSelection(position);
				return true;
			} else
				return false;
		});
		listView.setOnItemClickListener((parent, view1, position, id) -> {
			// Opens the details screen with the measurement id and a tab-specific extra whose
			// value is the enum name. A type with no case gets no extras at all.
			MeasurementSummary summary = ((HistoryListAdapter) listView.getAdapter()).getItem(position);
			if (summary != null) {
				Intent activity = new Intent(getActivity(), GenericVideoHistoryDetailsActivity.class);
				switch (historyType) {
					case NETFLIX_HISTORY:
						activity.putExtra("id", summary.getMeasId());
						activity.putExtra("netflix_history", historyType.name());
						break;
					case YOUTUBE_NATIVE:
						activity.putExtra("id", summary.getMeasId());
						activity.putExtra("youtube_native_history", historyType.name());
						break;
					case USUAL_HISTORY:
						activity.putExtra("id", summary.getMeasId());
						activity.putExtra("youtube_history", historyType.name());
						break;
					case YOUKU_HISTORY:
						activity.putExtra("id", summary.getMeasId());
						activity.putExtra("youku_history", historyType.name());
						break;
					case IQIYI_HISTORY:
						activity.putExtra("id", summary.getMeasId());
						activity.putExtra("iqiyi_history", historyType.name());
						break;
					case ERICSSON_HISTORY:
						activity.putExtra("id", summary.getMeasId());
						activity.putExtra("ericsson_history", historyType.name());
						break;
					case FACEBOOK_HISTORY:
						activity.putExtra("id", summary.getMeasId());
						activity.putExtra("facebook_history", historyType.name());
						break;
					default: break;
				}
				startActivity(activity);
			}
		});
        
	}
	
	/**
	 * In selection mode this action sends the selected rows instead of deleting. Otherwise it asks
	 * for confirmation first.
	 */
	public void onDeleteAllClicked(View view) {
		if (adapter.isSelectionMode())
			sendSelected();
		else {
			AlertDialogView dialog = DialogFactory.createCancelDialog(getContext());
			// Button index 1 is the confirming button. Deletion is requested only when the list
			// has rows, and the dialog closes either way.
			dialog.setButtonWithListener(1, getString(R.string.delete_all_history).toUpperCase(Locale.getDefault()), v -> {
				if (adapter.getCount() > 0) {
					clearHistory();
					adapter.notifyDataSetInvalidated();
				}
				dialog.dismiss();
			});
			dialog.show();
		}
	}
	

	
	/**
	 * Both branches pass false, so the select-all box is unchecked every time the mode changes.
	 * Leaving the mode also drops the selection before the list redraws.
	 */
	private void setSelectionMode(boolean enabled) {
		adapter.setSelectionMode(enabled);
		if (enabled) {
			setMenuItemsVisible(false, View.VISIBLE);
			adapter.notifyDataSetChanged();
		} else {
			setMenuItemsVisible(false, View.GONE);
			adapter.clearSelection();
			adapter.notifyDataSetChanged();
		}
	}


	private void shareFile(File file) {
		if (file == null)
			return;
		// The subject reads "NPT <label> History", where the label is the youtube_title string for
		// USUAL_HISTORY and the enum name otherwise, matching the CSV file name.
		Intent intent = AppSetupHelper.createEmailIntent(getContext(), file, "NPT " + (historyType == HistoryTabType.USUAL_HISTORY ? getString(R.string.youtube_title) : historyType.toString()) + " History");
        try {
            startActivity(Intent.createChooser(intent, "Select application"));
        } catch (ActivityNotFoundException e) {
            if (getContext() != null)
				Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Writes one CSV line from the first radio sample and the first location sample. A summary
	 * lacking either is skipped entirely, so the file can have fewer rows than selected items.
	 */
	private void writeHistoryRow(FileWriter out, MeasurementSummary history, GeneralInfo info) {
		if (out == null || history == null)
			return;
		MediaSummary mediaSummary = history.getMediaSummary();
		List<RadioSample> radio = mediaSummary.getRadio();
		List<LocationSample> locations = mediaSummary.getLocations();
		if (radio.isEmpty() || locations.isEmpty())
			return;
		RadioSample r = radio.get(0);
		LocationSample l = locations.get(0);
		try {
			// There are 37 values, one per header column and in the same order. The + "" turns a
			// null field into the text null, except the initial resolution, which becomes an empty
			// field.
			String[] values = new String[]{
					mediaSummary.getSessionId() + "",
					mediaSummary.getSessionKey() + "",
					r.getCellIdLong() + "",
					info.getDeviceInfo().getMcc() + "_" + info.getDeviceInfo().getMnc(),
					info.getDeviceInfo().getImsi()+ "",
					r.getWifiSsid() + "",
					r.getWifiBssid() + "",
					r.getWifiIpAddress() + "",
					r.getWifiRssi() + "",
					r.getWifiLinkSpeed() + "",
					r.getWifiCapabilities() + "",
					r.getWifiFrequency() + "",
					l.getLocationProvider() + "",
					l.getLatitude() + "",
					l.getLongitude() + "",
					l.getAccuracy() + "",
					mediaSummary.getVideoStartTime() + "",
					mediaSummary.getPrebufferTime() + "",
					mediaSummary.getPrebufferData() + "",
					mediaSummary.getTotalRebufferTime() + "",
					mediaSummary.getNumOfRebuffers() + "",
					mediaSummary.getStallTimeRatio() + "",
					mediaSummary.getFreezeEventRate() + "",
					mediaSummary.getUrl() + "",
					mediaSummary.getUeResolution() + "",
					mediaSummary.getAudioCodec() + "",
					mediaSummary.getVideoCodec() + "",
					mediaSummary.getAverageBuffer() + "",
					mediaSummary.getAverageBandwidth() + "",
					mediaSummary.getDownloadedBytes() + "",
					mediaSummary.getMaxBuffer() + "",
					mediaSummary.getHost() + "",
					mediaSummary.getAdaptivePlayback() ? "Yes" : "No",
					mediaSummary.getStreamingMode() + "",
					mediaSummary.getVideoContainer() + "",
					(mediaSummary.getInitialResolution() == null ? "" : mediaSummary.getInitialResolution() + ""),
					mediaSummary.getAudioContainer() + "",
			};
			
			// Commas go only between values, so three values a, b, c produce "a,b,c" followed by a
			// newline.
			for (int i = 0; i < values.length; i++) {
				out.append(values[i]);
				if (i < values.length - 1)
					out.append(",");
			}
			out.append('\n');
		} catch (IOException ignored){}
	}
	
	/**
	 * The column count and order here must stay in step with writeHistoryRow.
	 */
	private void writeCsvHeader(FileWriter writer) {
		if (writer == null)
			return;
		try {
			
			String[] header = new String[]{
					"device_time",
					"technology",
					"cell_id",
					"mcc_mnc",
					"imsi",
					"ssid",
					"bssid",
					"ip_address",
					"signal_strength",
					"link_speed",
					"capabilities",
					"frequency",
					"location_provider",
					"location_latitude",
					"location_longitude",
					"location_accuracy",
					"start_time",
					"prebuffer_time",
					"prebuffer_bytes",
					"total_rebuffer_time",
					"num_of_rebuffers",
					"video_stall_time_ratio",
					"video_freeze_event_rate",
					"url",
					"ue_resolution",
					"audio_codec",
					"video_codec",
					"average_buffer_in_milliseconds",
					"avg_bitrate_bandwidth",
					"downloaded_bytes",
					"max_buffer",
					"host",
					"adaptive_playback",
					"streaming_mode",
					"video_container",
					"video_initial_resolution",
					"audio_container",
			};
			
			for (int i = 0; i < header.length; i++) {
				writer.append(header[i]);
				if (i < header.length - 1)
					writer.append(",");
			}
			writer.append('\n');
		} catch (IOException ignored){}
	}
	
	/**
	 * Pattern ddMMyyyy'T'HHmm gives 8 digits, 'T', then 4 digits. Two exports in the same minute
	 * get the same name, and the second overwrites the first. Locale.US keeps the digits ASCII.
	 * mkdir creates only the last directory level. On IOException the user is told and null is
	 * returned.
	 */
	private File exportCsvFile() {
		Date currentTime = new Date(System.currentTimeMillis());
		String format = new SimpleDateFormat("ddMMyyyy'T'HHmm", Locale.US).format(currentTime);
		String name = "NPT_" + (historyType == HistoryTabType.USUAL_HISTORY ? getString(R.string.youtube_title) : historyType.toString()) + "_History_" + format + ".csv";
		String path = Environment.getExternalStorageDirectory() + "/NPT/";
		File dir = new File(path);
		dir.mkdir();
		File f = new File(dir, name);
		FileWriter out;
		try {
			out= new FileWriter(f);
			writeCsvHeader(out);
			// Each row pairs the adapter item with the GeneralInfo at the same position, so
			// onResult must keep both lists aligned. Positions whose item is null are skipped.
			for (Integer index : adapter.getSelectedPositions()) {
				if (adapter != null && adapter.getItem(index) != null) {
					int div = index;
					writeHistoryRow(out, adapter.getItem(div), adapter.getGeneralInfo(div));
				}
			}
			// Closing flushes the buffered text; the file is returned only after a successful
			// close.
			out.close();
		} catch (IOException e) {
			if (getContext() != null)
				Toast.makeText(getContext(), "Could not create file to send.", Toast.LENGTH_SHORT).show();
			return null;
		}

		return f;
	}

	/**
	 * isChecked sets the select-all box, and both items are shown only for View.VISIBLE. GONE,
	 * INVISIBLE or any other value hides them.
	 */
	public void setMenuItemsVisible(boolean isChecked, int select) {
		selectAllItem.setVisible(select == View.VISIBLE);
		((CheckBox) selectAllItem.getActionView()).setChecked(isChecked);
		sendItem.setVisible(select == View.VISIBLE);
	}

	@Override
	public void onResult(ArrayList<MeasurementSummary> result, ArrayList<GeneralInfo> genInfo) {
		// Skipped when the fragment has no activity. The work is posted to the UI thread because
		// the adapter must be changed there.
		if (getActivity() != null)
			getActivity().runOnUiThread(() -> {
				// Clearing before addAll and then setting the general infos keeps item i and info
				// i describing the same measurement.
				if (listView != null && adapter != null) {
					adapter.clear();
					adapter.addAll(result);
					adapter.setGeneralInfos(genInfo);
					adapter.notifyDataSetChanged();
				}
			});
	}

	@Override
	public void onResultArrays(MeasurementSummary[] result, GeneralInfo[] genInfo) {
		// The arrays are not used; the current adapter selection is exported and shared, and then
		// selection mode ends.
		if (getActivity() != null)
			getActivity().runOnUiThread(() -> {
				shareFile(exportCsvFile());
				setSelectionMode(false);
			});
	}

	
	@Override
	public void handleBack() {
	
	}
	
	@Override
	public MainPagerActivity.BackHandler getChildHandler() {
		// The fragment handles back itself, through canHandleBack.
		return this;
	}
}
