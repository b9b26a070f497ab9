/*
 * Fills one Ookla speed-test row from the summary's network result: technology, timestamp, ping,
 * download, upload and packet loss. As in the other holders, findViews is called once from the
 * base constructor, and bind may be called many times on the same recycled row. For that reason
 * bind first resets every field to "-" and only then applies the record. bindRecord checks each
 * value for null on its own and writes "-" for the missing ones, so a partly filled result still
 * displays.
 */
package com.ericsson.mbbmeasurement.fragments.history.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.SpeedTestResult;

import app.activation.ListParser;

import static com.ericsson.mbbmeasurement.config.DateFormats.DATE_FORMAT;
import static com.ericsson.mbbmeasurement.config.DateFormats.TIME_FORMAT;

public class OoklaHistoryHolder extends HistoryViewHolder {
    TextView techText;
    TextView dateText;
    TextView pingText;
    TextView downloadText;
    TextView uploadText;
    TextView packetLossText;
    CheckBox checkBox;


    public OoklaHistoryHolder(@NonNull View itemView) {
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
        pingText = (TextView) view.findViewById(R.id.ping_history);
        downloadText = (TextView) view.findViewById(R.id.download_history);
        uploadText = (TextView) view.findViewById(R.id.upload_history);
        packetLossText = (TextView) view.findViewById(R.id.packet_loss_history);
        checkBox = (CheckBox) view.findViewById(R.id.history_multichoise_check);

    }

    @Override
    public View bind(MeasurementSummary measurementSummary, View convertView, final boolean checked, boolean isSelectionMode, boolean isSynced) {
        // Synced rows use their own selector drawable, and all other rows use the even-row one.
        convertView.setBackgroundResource(isSynced ? R.drawable.nb_list_row_selector_synced : R.drawable.nb_list_row_selector_even);
        if (isSelectionMode) {
            this.checkBox.setVisibility(View.VISIBLE);
        } else {
            this.checkBox.setVisibility(View.INVISIBLE);

        }
        this.checkBox.setChecked(checked);
        // This reset matters because bindRecord leaves the tech text untouched when the tag is
        // missing, so without it an old value would remain.
        this.techText.setText("-");
        this.dateText.setText("-");
        this.pingText.setText("-");
        this.downloadText.setText("-");
        this.uploadText.setText("-");
        this.packetLossText.setText("-");

        // This reads the same network summary as SpeedTestHistoryHolder, but shows packet loss
        // instead of web download time.
        SpeedTestResult speedRecord = measurementSummary.getNetworkSummary();

        if (speedRecord != null) {
            bindRecord(speedRecord);
        }

        return convertView;
    }

    private void bindRecord(SpeedTestResult speedRecord) {
        if (speedRecord.getSessionTag() != null && !speedRecord.getSessionTag().isEmpty()) {
            String deviceId = speedRecord.getSessionTag();
            // A tag of "wifi" in any letter case shows as "Wi-Fi". An empty or null tag leaves the
            // "-" set in bind.
            techText.setText(deviceId.equalsIgnoreCase("WIFI") ? "Wi-Fi" : speedRecord.getSessionTag());
        }
        // The session id is formatted both as a date and as a time, joined by a space, so it
        // serves as the measurement timestamp.
        this.dateText.setText(speedRecord.getSessionId() != null ? DATE_FORMAT.format(speedRecord.getSessionId()).concat(" ").concat(TIME_FORMAT.format(speedRecord.getSessionId())) : "-");
        this.pingText.setText(speedRecord.getAvgPing() != null ? ListParser.formatLong(speedRecord.getAvgPing()) : "-");
        this.downloadText.setText(speedRecord.getDlAvgSpeed() != null ? ListParser.formatFloat(speedRecord.getDlAvgSpeed()) : "-");
        this.uploadText.setText(speedRecord.getUlAvgSpeed() != null ? ListParser.formatFloat(speedRecord.getUlAvgSpeed()) : "-");
        this.packetLossText.setText(speedRecord.getPacketLoss() != null ? ListParser.formatFloat(speedRecord.getPacketLoss()) : "-");


    }
}
