/*
 * Fills the Ookla speed test details layout from the summary's SpeedTestResult through
 * HistoryDetailsBase's setValue and showCommon. When there is no network result, no row beyond the
 * status is set.
 */
package com.ericsson.mbbmeasurement.activity.history;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.SpeedTestResult;

/**
 * Shows one stored Ookla speed test result: server, download and upload, ping, jitter and packet
 * loss.
 */
public class OoklaHistoryDetailsActivity extends HistoryDetailsBase {

    @Override
    protected int getLayoutId() {
        return R.layout.ookla_history_details;
    }

    @Override
    protected int getTitleId() {
        return R.string.history_ookla_test_details;
    }

    @Override
    protected void showDetails(MeasurementSummary summary) {
        SpeedTestResult result = summary.getNetworkSummary();
        if (result == null) {
            return;
        }
        // The mapping matches the network details screen: the session id goes to the date row and
        // the session tag to the technology row.
        showCommon(result.getSessionId(), result.getSessionTag(), result.getLocations());
        setValue(R.id.server_value, result.getServerName(), "");
        setValue(R.id.server_url_value, result.getServerUrl(), "");
        setValue(R.id.download_value, result.getDlAvgSpeed(), getString(R.string.mbits));
        setValue(R.id.upload_value, result.getUlAvgSpeed(), getString(R.string.mbits));
        setValue(R.id.ping_value, result.getAvgPing(), getString(R.string.ms));
        setValue(R.id.jitter_value, result.getJitter(), getString(R.string.ms));
        // Packet loss gets a bare "%" unit, so as a Float 1.5 it reads "1.50 %".
        setValue(R.id.packet_loss_value, result.getPacketLoss(), "%");
    }
}
