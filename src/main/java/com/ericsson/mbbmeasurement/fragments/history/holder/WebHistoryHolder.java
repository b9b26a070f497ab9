/*
 * Fills one web-browsing row with a run name, the start date and time of the first browsing
 * measurement, and the server's domain. findViews runs once from the base constructor. On each
 * call, bind resets the texts to "-", sets the name from the campaign, and hands the first list
 * entry, if there is one, to bindRecord.
 */
package com.ericsson.mbbmeasurement.fragments.history.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.WebBrowsingMeasurement;

import java.util.List;

import app.playback.metrics.AppUtils;

import static com.ericsson.mbbmeasurement.config.DateFormats.DATE_FORMAT;
import static com.ericsson.mbbmeasurement.config.DateFormats.TIME_FORMAT;

public class WebHistoryHolder extends HistoryViewHolder {
    TextView dateText;
    TextView nameText;
    TextView domainText;
    CheckBox checkBox;


    public WebHistoryHolder(@NonNull View itemView) {
        super(itemView);

    }

    @Override
    public CheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    public void findViews(View view) {

        dateText = (TextView) view.findViewById(R.id.date);
        nameText = (TextView) view.findViewById(R.id.name);
        domainText = (TextView) view.findViewById(R.id.domain);
        checkBox = (CheckBox) view.findViewById(R.id.history_multichoise_check);

    }

    @Override
    public View bind(MeasurementSummary measurementSummary, View convertView, final boolean checked, boolean isSelectionMode, boolean isSynced) {
        // Synced rows use their own selector drawable.
        convertView.setBackgroundResource(isSynced ? R.drawable.nb_list_row_selector_synced : R.drawable.nb_list_row_selector_even);
        if (isSelectionMode) {
            this.checkBox.setVisibility(View.VISIBLE);
        } else {
            this.checkBox.setVisibility(View.INVISIBLE);

        }
        this.checkBox.setChecked(checked);
        this.dateText.setText("-");
        this.nameText.setText("-");
        this.domainText.setText("-");
        // The web summary is a list, but only its first entry is shown. A null or empty list
        // leaves the date and domain as "-".
        List<WebBrowsingMeasurement> webRecord = measurementSummary.getWebSummary();
        String name = null;
        if (measurementSummary != null) {
            // An empty or null campaign name (a manual run) gets the foreground-measurement label.
            name = "".equals(measurementSummary.getTestCampaignName()) ? convertView.getContext().getString(R.string.history_foreground_measurement_type) : measurementSummary.getTestCampaignName();
        }
        // A null campaign name makes the check above yield null, and this branch maps that case to
        // the foreground-measurement label too. Any other non-empty name is shown as it is.
        if (name != null) {
            nameText.setText(name);
        } else {
            nameText.setText(R.string.history_foreground_measurement_type);
        }
        if (webRecord != null && !webRecord.isEmpty()) {
            bindRecord(webRecord.get(0));
        }

        return convertView;
    }

    private void bindRecord(WebBrowsingMeasurement webRecord) {
        // A newline separates date and time so they stack on two lines, whereas the other holders
        // join them with a space on one line.
        dateText.setText(DATE_FORMAT.format(webRecord.getStartTime()).concat("\n").concat(TIME_FORMAT.format(webRecord.getStartTime())));
        // Only the domain part of the server address is shown, as produced by
        // AppUtils.extractDomain; a run whose server was not resolved has none and keeps "-".
        if (webRecord.getIpServer() != null) {
            domainText.setText(AppUtils.extractDomain(webRecord.getIpServer()));
        }
    }
}
