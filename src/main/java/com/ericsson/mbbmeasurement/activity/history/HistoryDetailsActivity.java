/*
 * Fills the network speed test details layout from the SpeedTestResult of the summary that
 * HistoryDetailsBase loads. Each row goes through the base class's setValue, so any field that was
 * not stored reads "-".
 */
package com.ericsson.mbbmeasurement.activity.history;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.SpeedTestResult;

/**
 * Shows one stored network speed test result: server, download and upload, ping and jitter, and
 * the web page download times.
 */
public class HistoryDetailsActivity extends HistoryDetailsBase {

    @Override
    protected int getLayoutId() {
        return R.layout.network_history_details;
    }

    @Override
    protected int getTitleId() {
        return R.string.history_network_test_details;
    }

    @Override
    protected void showDetails(MeasurementSummary summary) {
        SpeedTestResult result = summary.getNetworkSummary();
        // With no network result the method returns before any row is filled, so only the status
        // row, which the base class sets before this call, changes.
        if (result == null) {
            return;
        }
        // The session id is passed as the time for the date row, and the session tag fills the
        // technology row.
        showCommon(result.getSessionId(), result.getSessionTag(), result.getLocations());
        setValue(R.id.server_value, result.getServerName(), "");
        setValue(R.id.server_url_value, result.getServerUrl(), "");
        setValue(R.id.protocol_value, result.getDlUlProtocol(), "");
        setValue(R.id.connections_value, result.getConnectionsMode(), "");
        // A Float speed of 12.3456 reads "12.35", followed by a space and the mbits string.
        setValue(R.id.download_value, result.getDlAvgSpeed(), getString(R.string.mbits));
        setValue(R.id.upload_value, result.getUlAvgSpeed(), getString(R.string.mbits));
        setValue(R.id.download_bytes_value, result.getDlBytes(), getString(R.string.details_unit_bytes));
        setValue(R.id.upload_bytes_value, result.getUlBytes(), getString(R.string.details_unit_bytes));
        setValue(R.id.ping_value, result.getAvgPing(), getString(R.string.ms));
        setValue(R.id.jitter_value, result.getJitter(), getString(R.string.ms));
        setValue(R.id.web_download_time_value, result.getWebHttpDlTime(), getString(R.string.details_unit_seconds));
        setValue(R.id.https_web_download_time_value, result.getWebHttpsDlTime(), getString(R.string.details_unit_seconds));
    }
}
