/*
 * Fills the traceroute details layout from the summary's TracerouteMeasurement, with one
 * multi-line text row that lists the hops in their stored order.
 */
package com.ericsson.mbbmeasurement.activity.history;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.TracerouteHop;
import com.ericsson.mbbmeasurement.database.model.TracerouteMeasurement;

/**
 * Shows one stored traceroute: the destination, the hop count and average round trip time, and
 * one line per hop.
 */
public class TracerouteHistoryDetailsActivity extends HistoryDetailsBase {

    @Override
    protected int getLayoutId() {
        return R.layout.traceroute_history_details;
    }

    @Override
    protected int getTitleId() {
        return R.string.history_traceroute_details;
    }

    @Override
    protected void showDetails(MeasurementSummary summary) {
        TracerouteMeasurement result = summary.getTracerouteSummary();
        if (result == null) {
            return;
        }
        // The measurement id is passed as the time for the date row, and the note fills the
        // technology row.
        showCommon(result.getMeasurementId(), result.getNote(), result.getLocations());
        setValue(R.id.destination_host_value, result.getDestHostName(), "");
        setValue(R.id.destination_ip_value, result.getDestIp(), "");
        setValue(R.id.destination_isp_value, result.getDestIspName(), "");
        setValue(R.id.hop_count_value, result.getHopCount(), "");
        setValue(R.id.average_rtt_value, result.getAvgRtt(), getString(R.string.ms));
        // Builds one line per hop: the number, two spaces, the IP, the host name in parentheses
        // when it is not null, two spaces, then the rtt and the ms string. Every line after the
        // first starts with a newline, so hop 2 with no host name and an rtt of 15 gives "2", two
        // spaces, the IP, two spaces, and "15" with the ms string.
        StringBuilder hops = new StringBuilder();
        if (result.getHops() != null) {
            for (TracerouteHop hop : result.getHops()) {
                hops.append(hops.length() > 0 ? "\n" : "").append(hop.getHopNo()).append("  ").append(hop.getIp())
                        .append(hop.getHostName() != null ? " (" + hop.getHostName() + ")" : "")
                        .append("  ").append(hop.getRtt()).append(" ").append(getString(R.string.ms));
            }
        }
        // An empty builder, from a null or empty hop list, becomes null so the row reads "-". A
        // non-empty builder is shown through String.valueOf.
        setValue(R.id.hops_value, hops.length() > 0 ? hops : null, "");
    }
}
