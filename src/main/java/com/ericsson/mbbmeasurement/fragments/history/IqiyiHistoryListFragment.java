/*
 * Lists stored iQIYI media measurements and lets the user open, select, export or delete them.
 * onResume asks MeasurementDatabase for the "Media/iQIYI" records of the current tab type.
 * onResult then refills the adapter with the summaries and their general info on the UI thread. A
 * long press turns on selection mode, which the adapter keeps and which is reported to the host
 * IqiyiHistoryPagerActivity. While it is on, showDeleteDialog writes the selected rows to a CSV
 * file and offers it to an email chooser; otherwise it opens a confirmation dialog that clears the
 * stored history.
 */
package com.ericsson.mbbmeasurement.fragments.history;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.ListFragment;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.GenericVideoHistoryDetailsActivity;
import com.ericsson.mbbmeasurement.activity.history.IqiyiHistoryPagerActivity;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.database.callback.ResultCallback;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.LocationSample;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.MediaSummary;
import com.ericsson.mbbmeasurement.database.model.RadioSample;
import com.ericsson.mbbmeasurement.fragments.list.HistoryListAdapter;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.HistoryTabType;
import com.ericsson.mbbmeasurement.view.HelpOverlayView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class IqiyiHistoryListFragment extends ListFragment implements MainPagerActivity.PagerCallback, ResultCallback {

    /**
     * Arguments key for the HistoryTabType, which picks the rows loaded in onResume and is passed
     * by name to the details screen.
     */
    public static final String HISTORY_TYPE_BUNDLE_KEY = "history_type_bundle_key";

    /**
     * Default used when there are no arguments; onCreate replaces it with the bundle value, which
     * is null if the key is missing.
     */
    private HistoryTabType historyType = HistoryTabType.USUAL_HISTORY;

    private HistoryListAdapter historyAdapter;
    private MeasurementDatabase historyDatabase;

    /**
     * Kept in a field so the button lambdas, set up before the dialog is shown, can close it.
     */
    private AlertDialog deleteDialog;

    /**
     * The host activity must be an IqiyiHistoryPagerActivity, or the cast throws. Leaving the mode
     * clears the selection before the redraw, so the list comes back with no selection.
     */
    private void setSelectionMode(boolean enabled) {
        historyAdapter.setSelectionMode(enabled);
        ((IqiyiHistoryPagerActivity) Objects.requireNonNull(getActivity())).onSelectionModeChanged(enabled);
        if (enabled) {
            historyAdapter.notifyDataSetChanged();
        } else {
            historyAdapter.clearSelection();
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shares only when selection mode is on and at least one row is picked. It leaves selection
     * mode in every case, so an empty selection simply exits the mode.
     */
    private void shareSelectedHistory() {
        if (historyAdapter.isSelectionMode()) {
            if (!historyAdapter.isSelectionEmpty()) {
                Toast.makeText(getActivity(), "Creating file to send.", Toast.LENGTH_SHORT).show();
                File csvFile = createCsvFile();
                if (csvFile != null) {
                    shareFile(csvFile);
                }
            }
        }
        setSelectionMode(false);
    }

    /**
     * Only IQIYI_HISTORY clears stored records, with this fragment passed as the callback; for any
     * other tab type the delete button does not touch the database.
     */
    private void trackIqiyiScreen() {
        switch (historyType) {
            case IQIYI_HISTORY:
                historyDatabase.clearHistory(this, "Media/iQIYI");
                break;
        }
    }

    /**
     * The file name carries the time to the minute, for example
     * NPT_Iqiyi_History_05032024T1407.csv. Two exports within the same minute overwrite each
     * other. mkdir only creates the last folder level and its result is not checked. On a write
     * failure a message is shown and null is returned, so nothing is shared.
     */
    private File createCsvFile() {
        Date currentTime = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy'T'HHmm", Locale.US);
        String time = dateFormat.format(currentTime);

        String filename = "NPT_Iqiyi_History_" + time + ".csv";
        // The folder is NPT at the top level of external storage.
        String path = Environment.getExternalStorageDirectory() + "/NPT/";
        File directory = new File(path);
        directory.mkdir();

        File csv = new File(directory, filename);

        try {
            FileWriter fileWriter = new FileWriter(csv);
            writeHeader(fileWriter);
            // Rows follow the order of the adapter's selected positions, and positions whose item
            // is null are skipped; the header is written even when no row follows it.
            for (Integer item : historyAdapter.getSelectedPositions()) {
                if (historyAdapter != null && historyAdapter.getItem(item) != null) {
                    writeHistoryRow(fileWriter, historyAdapter.getItem(item), historyAdapter.getGeneralInfo(item));
                }
            }
            // writeHeader and writeHistoryRow catch their own write errors, so the catch below
            // handles only a failure to open or close the writer.
            fileWriter.close();
        } catch (IOException e) {
            Toast.makeText(getActivity(), "Could not create file to send.", Toast.LENGTH_SHORT).show();
            return null;
        }
        return csv;
    }


    /**
     * Selects or deselects every row through the adapter.
     */
    public void selectAll(boolean select) {
        historyAdapter.selectAll(select);
    }

    @Override
    public boolean canHandleBack() {
        if (historyAdapter.isSelectionMode()) {
            setSelectionMode(false);
            return false;
        }
        return true;
    }

    @SuppressLint("InflateParams")
    public void showDeleteDialog() {
        // if history selection mode is enabled, then simply call the share method
        if (historyAdapter.isSelectionMode()) {
            // In selection mode the same action exports and shares the selection instead of asking
            // to delete.
            shareSelectedHistory();
        } else {
            View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
            TextView title = view.findViewById(R.id.title);
            TextView subtitle = view.findViewById(R.id.subtitle);
            Button cancel = view.findViewById(R.id.cancel);
            Button delete = view.findViewById(R.id.delete);

            Resources resources = getResources();
            title.setText(resources.getString(R.string.history_dialog_title));
            subtitle.setText(resources.getString(R.string.history_dialog_subtitle));
            cancel.setText(resources.getString(R.string.cancel));
            delete.setText(resources.getString(R.string.delete_history));

            AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
            builder.setView(view);
            deleteDialog = builder.create();
            // Neither back nor a touch outside closes the dialog; only the two buttons do.
            deleteDialog.setCancelable(false);
            deleteDialog.setCanceledOnTouchOutside(false);

            cancel.setOnClickListener(v -> {
                deleteDialog.cancel();
            });

            delete.setOnClickListener(v -> {
                // An empty list skips the clear; otherwise the adapter's current data is
                // invalidated after the clear is requested.
                if (historyAdapter.getCount() > 0) {
                    trackIqiyiScreen();
                    historyAdapter.notifyDataSetInvalidated();
                }
                deleteDialog.dismiss();
            });

            deleteDialog.show();
        }
    }

    @Override
    public void onPagerAction() {

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Replaces the default tab type with the value stored under HISTORY_TYPE_BUNDLE_KEY.
            historyType = (HistoryTabType) arguments.getSerializable(HISTORY_TYPE_BUNDLE_KEY);
        }
        // The adapter exists from onCreate onward, so the database callbacks and the view
        // listeners can use it before any data arrives.
        historyAdapter = new HistoryListAdapter(getActivity());
        setListAdapter(historyAdapter);
        historyDatabase = new MeasurementDatabase(Objects.requireNonNull(getActivity()).getApplication());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is queried again each time the fragment returns to
        // the foreground.
        historyDatabase.runSampleTask(this, historyType, "Media/iQIYI");
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // add listener on long item click to enable multichoise mode
        getListView().setOnItemLongClickListener((parent, view1, position, id) -> {
            if (!historyAdapter.isSelectionMode()) {
                setSelectionMode(true);
                CheckBox check = view1.findViewById(R.id.history_multichoise_check);
                check.setChecked(true);

                if (!historyAdapter.isPositionSelected(position)) {
                    historyAdapter.addSelection(position);
                }
                return true;
            }
            return false;

        });

        // The help overlay is added only when the list already has rows at view creation, the
        // helper is not yet marked as shown, and the host is the iQIYI pager. The -1, -1 values
        // are MATCH_PARENT for width and height.
        if (historyAdapter.getCount() > 0) {
            if (!HelpOverlayView.isHelperShown(getActivity(), HelpOverlayView.HelperType.HISTORY_HELPER)) {
                if (getActivity() instanceof IqiyiHistoryPagerActivity) {
                    HelpOverlayView helpOverlayView = new HelpOverlayView(getActivity(), HelpOverlayView.HelperType.HISTORY_HELPER);
                    ConstraintLayout container = getActivity().findViewById(R.id.iqiyi_history_main);
                    container.addView(helpOverlayView, -1, -1);
                }
            }
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);
        HistoryListAdapter adapter = (HistoryListAdapter) getListAdapter();
        MeasurementSummary history = adapter.getItem(position);
        if (history != null) {
            // Opens the details screen with the measurement id, and the tab type's name under
            // "iqiyi_history"; historyType must be non-null because name() is called on it.
            Intent intent = new Intent(getContext(), GenericVideoHistoryDetailsActivity.class);
            intent.putExtra("id", history.getMeasId());
            intent.putExtra("iqiyi_history", historyType.name());
            startActivity(intent);
        }
    }

    @Override
    public MainPagerActivity.PagerCallback getChildHandler() {
        return this;
    }

    private void shareFile(File file) {
        // The CSV is sent through a chooser built from an email intent; if no app can handle it,
        // the exception becomes a short message.
        Intent emailIntent = AppSetupHelper.createEmailIntent(getContext(), file, "NPT Iqiyi History");
        try {
            startActivity(Intent.createChooser(emailIntent, "Select application"));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes one CSV line from the first radio sample and the first location sample of the media
     * summary, plus device identifiers from the general info. A null writer or summary, or an
     * empty radio or location list, writes nothing, so that record is left out of the file. Values
     * are joined with commas and are not quoted.
     */
    private void writeHistoryRow(FileWriter csvWriter, MeasurementSummary measurementSummary, GeneralInfo generalInfo) {
        if (csvWriter == null) {
            return;
        }

        if (measurementSummary == null) {
            return;
        }

        MediaSummary mediaSummary = measurementSummary.getMediaSummary();

        List<RadioSample> radioSamples = mediaSummary.getRadio();
        List<LocationSample> locations = mediaSummary.getLocations();

        if (radioSamples.isEmpty() || locations.isEmpty()) {
            return;
        }

        RadioSample radioSample = radioSamples.get(0);
        LocationSample locationSample = locations.get(0);

        try {
            // Values match the 37 header names in writeHeader by position, so adding or moving a
            // field means changing both arrays in the same order. String concatenation turns a
            // null field into the text null; only the initial resolution is written as an empty
            // string when null.
            String[] videoSessionHistory = new String[]{
                    mediaSummary.getSessionId() + "",
                    mediaSummary.getSessionKey() + "",
                    // Network fields
                    radioSample.getCellIdLong() + "",
                    generalInfo.getDeviceInfo().getMcc() + "_" + generalInfo.getDeviceInfo().getMnc(),
                    generalInfo.getDeviceInfo().getImsi() + "",
                    radioSample.getWifiSsid() + "",
                    radioSample.getWifiBssid() + "",
                    radioSample.getWifiIpAddress() + "",
                    radioSample.getWifiRssi() + "",
                    radioSample.getWifiLinkSpeed() + "",
                    radioSample.getWifiCapabilities() + "",
                    radioSample.getWifiFrequency() + "",

                    // Location fields
                    locationSample.getLocationProvider() + "",
                    locationSample.getLatitude() + "",
                    locationSample.getLongitude() + "",
                    locationSample.getAccuracy() + "",



                    // Media fields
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
                    mediaSummary.getInitialResolution() == null ? "" : mediaSummary.getInitialResolution() + "",
                    mediaSummary.getAudioContainer() + ""
            };

            // A comma goes between fields but not after the last one, and a single newline ends
            // the row.
            for (int i = 0; i < videoSessionHistory.length; i++) {
                csvWriter.append(videoSessionHistory[i]);
                if (i < videoSessionHistory.length - 1) {
                    csvWriter.append(",");
                }
            }
            csvWriter.append('\n');
        } catch (IOException e) {
        }
    }

    /**
     * Writes the one header line that opens every export, before any row.
     */
    private void writeHeader(FileWriter csvWriter) {
        if (csvWriter == null) {
            return;
        }

        try {
            String[] historyHeader = new String[]{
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
                    "audio_container"
            };


            for (int i = 0; i < historyHeader.length; i++) {
                csvWriter.append(historyHeader[i]);
                if (i < historyHeader.length - 1) {
                    csvWriter.append(",");
                }
            }
            csvWriter.append('\n');
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(ArrayList<MeasurementSummary> historySummaries, ArrayList<GeneralInfo> historyGeneralInfo) {
        if (getActivity() != null) {
            // Runs on the UI thread because it changes the list and the adapter. Clearing first
            // makes a repeated load replace the rows rather than append to them. The general infos
            // are stored alongside, and createCsvFile reads them back by the same position through
            // getGeneralInfo.
            getActivity().runOnUiThread(() -> {
                ListView list = getListView();
                if (historyAdapter != null && list != null) {
                    historyAdapter.clear();
                    historyAdapter.addAll(historySummaries);
                    historyAdapter.setGeneralInfos(historyGeneralInfo);
                    historyAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onResultArrays(MeasurementSummary[] measurementSummaries, GeneralInfo[] generalInfos) {
        if (getActivity() != null) {
            // The delivered arrays are not read here; the export uses the adapter's current
            // selection, shares the file if it was written, and then leaves selection mode.
            getActivity().runOnUiThread(() -> {
                File csvFile = createCsvFile();
                if (csvFile != null) {
                    shareFile(csvFile);
                }
                setSelectionMode(false);
            });
        }
    }
}
