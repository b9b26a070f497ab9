/*
 * Fills one video-playback row from the summary's media record, and serves every video service
 * type. The row shows technology, date and time in separate views, start time, prebuffer time,
 * total rebuffer time and rebuffer count. findViews is called once from the base constructor. On
 * each call, bind resets every text to "-", and bindRecord then overwrites only the fields whose
 * values are present.
 */
package com.ericsson.mbbmeasurement.fragments.history.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.MediaSummary;

import static com.ericsson.mbbmeasurement.config.DateFormats.DATE_FORMAT;
import static com.ericsson.mbbmeasurement.config.DateFormats.TIME_FORMAT;

public class VideoHistoryHolder extends HistoryViewHolder {
    TextView dateText;
    TextView timeText;
    TextView techText;
    TextView startTimeText;
    TextView prebufferText;
    TextView rebufferText;
    TextView noRebufferText;
    CheckBox checkBox;

    public VideoHistoryHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public CheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    public void findViews(View view) {
        dateText = (TextView) view.findViewById(R.id.date);
        timeText = (TextView) view.findViewById(R.id.time);
        techText = (TextView) view.findViewById(R.id.tech_history);
        startTimeText = (TextView) view.findViewById(R.id.start_time);
        prebufferText = (TextView) view.findViewById(R.id.prebuffer_time);
        rebufferText = (TextView) view.findViewById(R.id.rebuffer_time);
        noRebufferText = (TextView) view.findViewById(R.id.no_rebuffer);
        checkBox = (CheckBox) view.findViewById(R.id.history_multichoise_check);

    }

    @Override
    public View bind(MeasurementSummary measurementSummary, View convertView, final boolean checked, boolean isSelectionMode, boolean isSynced) {
        // Synced rows get their own selector drawable.
        convertView.setBackgroundResource(isSynced ? R.drawable.nb_list_row_selector_synced : R.drawable.nb_list_row_selector_even);
        if (isSelectionMode) {
            this.checkBox.setVisibility(View.VISIBLE);
        } else {
            this.checkBox.setVisibility(View.INVISIBLE);

        }
        this.checkBox.setChecked(checked);
        // All seven texts are reset because bindRecord skips any null field, and such a field
        // would otherwise keep the value from the record this recycled row showed before.
        dateText.setText("-");
        timeText.setText("-");
        techText.setText("-");
        startTimeText.setText("-");
        prebufferText.setText("-");
        rebufferText.setText("-");
        noRebufferText.setText("-");
        MediaSummary videoRecord = measurementSummary.getMediaSummary();
        if (videoRecord != null) {
            bindRecord(videoRecord);
        }

        return convertView;
    }

    private void bindRecord(MediaSummary videoRecord) {
        // A session key of "wifi" in any letter case shows as "Wi-Fi". A null or empty key leaves
        // the "-".
        if (videoRecord.getSessionKey() != null && !videoRecord.getSessionKey().isEmpty()) {
            techText.setText("WIFI".equalsIgnoreCase(videoRecord.getSessionKey()) ? "Wi-Fi" : videoRecord.getSessionKey());
        }
        // Unlike the other holders, this one puts date and time in two separate views, both taken
        // from the session id.
        if (videoRecord.getSessionId() != null) {
            dateText.setText(DATE_FORMAT.format(videoRecord.getSessionId()));
            timeText.setText(TIME_FORMAT.format(videoRecord.getSessionId()));
        }
        // Each metric is checked on its own. For example, a record with a start time but no
        // rebuffer data shows the start time and "-" in both rebuffer columns.
        if (videoRecord.getVideoStartTime() != null) {
            // String.valueOf writes the raw value, with no unit or formatting.
            startTimeText.setText(String.valueOf(videoRecord.getVideoStartTime()));
        }
        if (videoRecord.getPrebufferTime() != null) {
            prebufferText.setText(String.valueOf(videoRecord.getPrebufferTime()));
        }
        if (videoRecord.getTotalRebufferTime() != null) {
            rebufferText.setText(String.valueOf(videoRecord.getTotalRebufferTime()));
        }
        if (videoRecord.getNumOfRebuffers() != null) {
            noRebufferText.setText(String.valueOf(videoRecord.getNumOfRebuffers()));
        }

    }
}
