/*
 * Fills the W3C web browsing details layout from the first WebBrowsingMeasurement in the summary;
 * later entries in the list are not shown.
 */
package com.ericsson.mbbmeasurement.activity.history;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.NavigationTiming;
import com.ericsson.mbbmeasurement.database.model.WebBrowsingMeasurement;

/**
 * Shows one stored W3C web browsing result: the page, its server, the bytes downloaded and the
 * page load time from the navigation timing.
 */
public class WebW3CDetailHistoryActivity extends HistoryDetailsBase {

    @Override
    protected int getLayoutId() {
        return R.layout.web_w3c_history_details;
    }

    @Override
    protected int getTitleId() {
        return R.string.history_web_test_details;
    }

    @Override
    protected void showDetails(MeasurementSummary summary) {
        // A null or empty web list leaves every row except the status unset.
        if (summary.getWebSummary() == null || summary.getWebSummary().isEmpty()) {
            return;
        }
        WebBrowsingMeasurement result = summary.getWebSummary().get(0);
        // The start time fills the date row, and the technology row takes the RAT of the first
        // radio sample, or "-" when there is no radio sample.
        showCommon(result.getStartTime(), result.getRadio() == null || result.getRadio().isEmpty()
                ? null : result.getRadio().get(0).getRat(), result.getLocations());
        setValue(R.id.page_name_value, result.getWebPageNameSeq(), "");
        setValue(R.id.page_url_value, result.getWebPageUrlSeq(), "");
        setValue(R.id.server_ip_value, result.getIpServer(), "");
        setValue(R.id.protocol_value, result.getWebAccTypeSeq(), "");
        setValue(R.id.downloaded_bytes_value, result.getDownloadedBytes(), getString(R.string.details_unit_bytes));
        NavigationTiming timing = result.getPerformanceTiming();
        // Page load time is loadEventEnd minus navigationStart, so 2300 minus 800 shows 1500 with
        // the ms string. When the timing or either of its ends is null, the row reads "-".
        setValue(R.id.page_load_time_value, timing == null || timing.getLoadEventEnd() == null || timing.getNavigationStart() == null
                ? null : timing.getLoadEventEnd() - timing.getNavigationStart(), getString(R.string.ms));
    }
}
