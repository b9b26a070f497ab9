/*
 * Fills one call-measurement row of the history list. The base constructor runs findViews once to
 * cache the row's views, and bind can then run many times as the row is reused. Each bind resets
 * every text to "-", sets the background and the selection checkbox, and then, only when the
 * summary carries a call record, bindRecord overwrites technology, timestamp, duration and
 * termination type.
 */
package com.ericsson.mbbmeasurement.fragments.history.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.database.model.MeasurementDetails;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;

import static com.ericsson.mbbmeasurement.config.DateFormats.DATE_FORMAT;
import static com.ericsson.mbbmeasurement.config.DateFormats.ELAPSED_FORMAT;
import static com.ericsson.mbbmeasurement.config.DateFormats.TIME_FORMAT;

public class CallHistoryHolder extends HistoryViewHolder {
    TextView techText;
    TextView dateText;
    TextView durationText;
    TextView terminationText;
    CheckBox checkBox;

    public CallHistoryHolder(@NonNull View itemView) {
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
        durationText = (TextView) view.findViewById(R.id.duration_history);
        terminationText = (TextView) view.findViewById(R.id.termination_history);
        checkBox = (CheckBox) view.findViewById(R.id.history_multichoise_check);

    }

    @Override
    public View bind(MeasurementSummary measurementSummary, View convertView, final boolean checked, boolean isSelectionMode, boolean isSynced) {
        // Synced rows get the synced selector drawable and all others get the even-row one.
        convertView.setBackgroundResource(isSynced ? R.drawable.nb_list_row_selector_synced : R.drawable.nb_list_row_selector_even);
        if (isSelectionMode) {
            this.checkBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space, so the other columns do not
            // shift when selection mode is toggled.
            this.checkBox.setVisibility(View.INVISIBLE);

        }
        this.checkBox.setChecked(checked);
        // Placeholders are written first so that a reused row shows "-" instead of the previous
        // record's values when this summary has no call record.
        dateText.setText("-");
        techText.setText("-");
        durationText.setText("-");
        terminationText.setText("-");
        checkBox.setText("-");
        MeasurementDetails callRecord = measurementSummary.getCallSummary();
        if (callRecord != null) {
            bindRecord(callRecord);
        }

        return convertView;
    }

    private void bindRecord(MeasurementDetails callRecord) {
        // The literal is the receiver, so a null kind does not throw here. Any letter case of
        // "wifi" becomes "Wi-Fi", and other kinds such as "LTE" pass through unchanged.
        techText.setText("WIFI".equalsIgnoreCase(callRecord.getKind()) ? "Wi-Fi" : callRecord.getKind());
        dateText.setText(DATE_FORMAT.format(callRecord.getMeasurementId()).concat(" ").concat(TIME_FORMAT.format(callRecord.getMeasurementId())));
        durationText.setText(ELAPSED_FORMAT.format(callRecord.getCallDuration()));
        terminationText.setText(callRecord.getCallEndType());
    }

}
