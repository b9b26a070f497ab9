/*
 * Fills one traceroute row from the summary's traceroute record: the note, which is shown as
 * technology, plus the timestamp, hop count and average round-trip time. findViews runs once from
 * the base constructor. On each call, bind resets all texts to "-" so a recycled row drops its old
 * values, and bindRecord then writes the record if one is present.
 */
package com.ericsson.mbbmeasurement.fragments.history.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.TracerouteMeasurement;

import static com.ericsson.mbbmeasurement.config.DateFormats.DATE_FORMAT;
import static com.ericsson.mbbmeasurement.config.DateFormats.TIME_FORMAT;

public class TracerouteHistoryHolder extends HistoryViewHolder {
    TextView techText;
    TextView dateText;
    TextView hopsText;
    TextView averageTimeText;
    CheckBox checkBox;

    public TracerouteHistoryHolder(@NonNull View itemView) {
        super(itemView);

    }

    @Override
    public CheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    public void findViews(View view) {
        techText = (TextView) view.findViewById(R.id.tech_history);
        dateText = (TextView) view.findViewById(R.id.date);
        hopsText = (TextView) view.findViewById(R.id.no_hops);
        averageTimeText = (TextView) view.findViewById(R.id.average_time);
        checkBox = (CheckBox) view.findViewById(R.id.history_multichoise_check);
    }


    @Override
    public View bind(MeasurementSummary measurementSummary, View convertView, final boolean checked, boolean isSelectionMode, boolean isSynced) {
        convertView.setBackgroundResource(isSynced ? R.drawable.nb_list_row_selector_synced : R.drawable.nb_list_row_selector_even);
        if (isSelectionMode) {
            this.checkBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the checkbox's space, so the row layout does not shift between
            // modes.
            this.checkBox.setVisibility(View.INVISIBLE);

        }
        this.checkBox.setChecked(checked);
        this.techText.setText("-");
        this.dateText.setText("-");
        this.hopsText.setText("-");
        this.averageTimeText.setText("-");
        this.checkBox.setText("-");
        // When the summary has no traceroute record, the row keeps the placeholders set just
        // above.
        TracerouteMeasurement tracerouteRecord = measurementSummary.getTracerouteSummary();
        if (tracerouteRecord != null) {
            bindRecord(tracerouteRecord);
        }

        return convertView;
    }

    private void bindRecord(TracerouteMeasurement tracerouteRecord) {
        // The note is the receiver of equalsIgnoreCase, so a record with a null note throws here.
        // A note of "wifi" in any letter case shows as "Wi-Fi".
        techText.setText(tracerouteRecord.getNote().equalsIgnoreCase("WIFI") ? "Wi-Fi" : tracerouteRecord.getNote());
        dateText.setText(DATE_FORMAT.format(tracerouteRecord.getMeasurementId()).concat(" ").concat(TIME_FORMAT.format(tracerouteRecord.getMeasurementId())));
        // Hop count and average round-trip time are shown exactly as String.valueOf renders them,
        // with no unit or rounding added.
        hopsText.setText(String.valueOf(tracerouteRecord.getHopCount()));
        averageTimeText.setText(String.valueOf(tracerouteRecord.getAvgRtt()));
    }

}
