/*
 * Fills one network speed-test row from the summary's network result: technology, timestamp, ping,
 * download, upload and web download time. The base constructor calls findViews once to cache the
 * views. bind may then run many times as the row is recycled, clearing the texts before bindRecord
 * writes the values of a present record.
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

public class SpeedTestHistoryHolder extends HistoryViewHolder {
    TextView techText;
    TextView dateText;
    TextView pingText;
    TextView downloadText;
    TextView uploadText;
    TextView webDownloadText;
    CheckBox checkBox;


    public SpeedTestHistoryHolder(@NonNull View itemView) {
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
        webDownloadText = (TextView) view.findViewById(R.id.webDownload_history);
        checkBox = (CheckBox) view.findViewById(R.id.history_multichoise_check);

    }

    @Override
    public View bind(MeasurementSummary measurementSummary, View convertView, final boolean checked, boolean isSelectionMode, boolean isSynced) {
        // Synced rows use a different selector drawable from unsynced ones.
        convertView.setBackgroundResource(isSynced ? R.drawable.nb_list_row_selector_synced : R.drawable.nb_list_row_selector_even);
        if (isSelectionMode) {
            this.checkBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the checkbox's space, so the columns line up whether or not
            // selection mode is on.
            this.checkBox.setVisibility(View.INVISIBLE);

        }
        // This bind sets "-" placeholders first, so a recycled row does not keep its previous
        // texts when there is no network summary.
        this.checkBox.setChecked(checked);
        techText.setText("-");
        dateText.setText("-");
        pingText.setText("-");
        downloadText.setText("-");
        uploadText.setText("-");
        webDownloadText.setText("-");
        // Only the network summary is read here. A summary holding another kind of result leaves
        // the whole row as placeholders.
        SpeedTestResult speedRecord = measurementSummary.getNetworkSummary();

        if (speedRecord != null) {
            bindRecord(speedRecord);
        }

        return convertView;
    }

    private void bindRecord(SpeedTestResult speedRecord) {
        // When the session tag is null or empty, techText is not touched and keeps the "-"
        // placeholder set in bind.
        if (speedRecord.getSessionTag() != null && !speedRecord.getSessionTag().isEmpty()) {
            String deviceId = speedRecord.getSessionTag();
            techText.setText(deviceId.equalsIgnoreCase("WIFI") ? "Wi-Fi" : speedRecord.getSessionTag());
        }
        // The session id serves as the timestamp, formatted as the date, then a space, then the
        // time. Unlike OoklaHistoryHolder, this line and the next four do not check for null, and
        // the values go straight to the formatters.
        dateText.setText(DATE_FORMAT.format(speedRecord.getSessionId()).concat(" ").concat(TIME_FORMAT.format(speedRecord.getSessionId())));
        // Ping goes through formatLong, the two speeds go through formatFloat, and the web
        // download time goes through formatDouble.
        pingText.setText(ListParser.formatLong(speedRecord.getAvgPing()));
        downloadText.setText(ListParser.formatFloat(speedRecord.getDlAvgSpeed()));
        uploadText.setText(ListParser.formatFloat(speedRecord.getUlAvgSpeed()));
        webDownloadText.setText(ListParser.formatDouble(speedRecord.getWebHttpDlTime()));

    }
}
