/*
 * Fills the YouTube iframe details layout from the summary's MediaSummary, with one setValue row
 * per stored figure. The session id is used as the time and the session key as the technology.
 */
package com.ericsson.mbbmeasurement.activity.history;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.MediaSummary;

/**
 * Shows one stored YouTube iframe video result: start, prebuffer and rebuffer figures, resolution
 * and video MOS.
 */
public class YoutubeIframeDetailHistoryActivity extends HistoryDetailsBase {

    @Override
    protected int getLayoutId() {
        return R.layout.youtube_iframe_history_details;
    }

    @Override
    protected int getTitleId() {
        return R.string.history_youtube_iframe_details;
    }

    @Override
    protected void showDetails(MeasurementSummary summary) {
        MediaSummary result = summary.getMediaSummary();
        // Without a media summary the method returns, and only the status row is set.
        if (result == null) {
            return;
        }
        showCommon(result.getSessionId(), result.getSessionKey(), result.getLocations());
        setValue(R.id.url_value, result.getUrl(), "");
        setValue(R.id.start_time_value, result.getVideoStartTime(), getString(R.string.ms));
        setValue(R.id.prebuffer_time_value, result.getPrebufferTime(), getString(R.string.ms));
        setValue(R.id.total_rebuffer_value, result.getTotalRebufferTime(), getString(R.string.ms));
        setValue(R.id.rebuffers_value, result.getNumOfRebuffers(), "");
        // A row with a unit appends it after a space. A Float stall ratio of 3.456 reads "3.46 %",
        // and a freeze rate of 0.5 reads "0.50 (#/min)".
        setValue(R.id.stall_time_ratio_value, result.getStallTimeRatio(), "%");
        setValue(R.id.freeze_event_rate_value, result.getFreezeEventRate(), "(#/min)");
        setValue(R.id.resolution_changes_value, result.getResolutionChanges(), "");
        setValue(R.id.avg_video_res_value, result.getAverageVideoResolution(), "px");
        setValue(R.id.vmos_value, result.getVideoMos(), "");
        setValue(R.id.transport_protocol_value, result.getTransportProtocol(), "");
        // A row with an empty unit shows the bare value, and a null value shows "-".
        setValue(R.id.content_accessed_value, result.getContentAccessed(), "");
        setValue(R.id.playback_aborted_value, result.getPlaybackAborted(), "");
    }
}
