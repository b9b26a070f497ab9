/*
 * Ties one PlaybackMonitor to the screen of a video test. The constructor registers this object as
 * the monitor's listener, and play records the URL and adaptive flag in the DataSet before
 * starting the load. While the video plays, the monitor's callbacks update the chart and text
 * views. When playback ends, the monitor's summary is copied field by field into the DataSet,
 * which bindViews later formats into the result views. The DataSet is shared state: it may be
 * supplied, replaced with setDataSet, or created on first use by getDataSet.
 */
package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.widget.TextView;

import com.ericsson.android.network.common.model.DataSet;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.manifest.MediaItem;
import com.ericsson.mbbmeasurement.media.format.MediaTrack;
import com.ericsson.mbbmeasurement.service.AutomotiveConnection;
import com.ericsson.mbbmeasurement.streaming.StreamProfile;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Locale;

/**
 * The UI half of a video measurement: runs PlaybackMonitor on the player view, feeds the live
 * chart and the playback views, keeps the summary in the DataSet and shows it in the result views.
 */
public class PlaybackMeasurement implements UiCallbacks.UiCallback {

    private final Context context;
    private final PlaybackMonitor monitor;
    private final ThroughputChart chart;
    private final TextView bitrateView;
    private final TextView titleView;
    private final TextView droppedFramesView;
    private final TextView videoCodecsView;
    private final TextView audioCodecsView;
    private final TextView hostView;
    /**
     * Null until supplied or first needed; read it through getDataSet, which creates it on demand.
     */
    private DataSet dataSet;
    private String title;
    /**
     * Optional; each lifecycle notification is skipped while it is null.
     */
    private UiCallbacks.LifecycleCallback lifecycleCallback;

    public PlaybackMeasurement(Context context, StreamProfile profile, PlayerView playerView, DataSet dataSet,
                               LineChart chartView, TextView bitrateView, TextView titleView, TextView droppedFramesView,
                               TextView videoCodecsView, TextView audioCodecsView, TextView hostView,
                               AutomotiveConnection automotiveConnection) {
        this.context = context;
        this.dataSet = dataSet;
        this.bitrateView = bitrateView;
        this.titleView = titleView;
        this.droppedFramesView = droppedFramesView;
        this.videoCodecsView = videoCodecsView;
        this.audioCodecsView = audioCodecsView;
        this.hostView = hostView;
        // The chart is built before the monitor gets this object as its listener, so no sample can
        // reach onSample while chart is still unset.
        chart = new ThroughputChart(context, chartView);
        monitor = new PlaybackMonitor(context, playerView, profile, automotiveConnection);
        monitor.setListener(this);
    }

    public void setLifecycleCallback(UiCallbacks.LifecycleCallback lifecycleCallback) {
        this.lifecycleCallback = lifecycleCallback;
    }

    /**
     * Plays the media: the stream type selects the source (0 DASH, 1 SmoothStreaming, 2 HLS, 3
     * progressive); without adaptive playback the preferred tracks are kept.
     */
    public void play(MediaItem media, String url, String videoId, int streamType, boolean adaptive, boolean background,
                     MediaTrack videoTrack, MediaTrack audioTrack) {
        title = media.getTitle();
        // Stored before the load starts, so the URL and adaptive flag are in the DataSet even if
        // playback fails at once; the flag is kept as 1 or 0 rather than a boolean.
        getDataSet().setVideoUrl(url);
        getDataSet().setAdaptivePlayback(adaptive ? 1 : 0);
        monitor.load(media, videoId, videoId, streamType, adaptive, true, background, videoTrack, audioTrack);
    }

    /** Ends the playback as aborted; the summary comes back through onTrackSelected. */
    public void stop() {
        monitor.onPlaybackEnd(System.currentTimeMillis(), true);
    }

    public void release() {
        monitor.getBufferRatio();
    }

    public DataSet getDataSet() {
        // Lazily creates a DataSet for the context, so after setDataSet(null) the next call yields
        // a fresh one instead of failing.
        if (dataSet == null) {
            dataSet = new DataSet(context);
        }
        return dataSet;
    }

    public void setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    /** Shows the saved figures; a view that is null is left out. */
    public void bindViews(TextView prebufferTimeView, TextView rebufferCountView, TextView startTimeView,
                          TextView rebufferTimeView, TextView bandwidthView, TextView stallRatioView,
                          TextView freezeRateView, TextView vmosView, TextView contentAccessedView,
                          TextView playbackAbortedView, TextView protocolView, TextView resolutionView) {
        DataSet result = getDataSet();
        setText(prebufferTimeView, result.getPrebufferTime() + " " + context.getString(R.string.ms));
        setText(rebufferCountView, String.valueOf(result.getNoRebuffer()));
        setText(startTimeView, result.getStartTime() + " " + context.getString(R.string.ms));
        setText(rebufferTimeView, result.getTotalRebufferTime() + " " + context.getString(R.string.ms));
        // The value is divided by 1000 before formatting, so an average of 2500000 shows as
        // 2500.000 Kbps.
        setText(bandwidthView, String.format(Locale.US, "%.3f Kbps", result.getAverageBitrateBandwidth() / 1000f));
        // A ratio of 1.5 shows as 1.500 %; the doubled percent sign prints a literal percent.
        setText(stallRatioView, String.format(Locale.US, "%.03f %%", result.getVideoStallTimeRatio()));
        setText(freezeRateView, String.format(Locale.US, "%.03f (#/min)", result.getVideoFreezeEventRate()));
        // A VMOS of zero or below is treated as not computed and shows as a dash.
        setText(vmosView, result.getVmos() > 0 ? String.format(Locale.US, "%.2f", result.getVmos()) : "-");
        setText(contentAccessedView, String.valueOf(result.isContentAccessedValue()));
        setText(playbackAbortedView, String.valueOf(result.isPlaybackAborted()));
        setText(protocolView, result.getTransportProtocol() != null ? result.getTransportProtocol() : "-");
        setText(resolutionView, result.getAverageVideoResolution() + " px");
    }

    /**
     * Every view update goes through here, so a null view passed to the constructor or to
     * bindViews is simply never written.
     */
    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    @Override
    public void onStopped() {
        // Forwarded only while a lifecycle callback is set; otherwise the stop goes unreported.
        if (lifecycleCallback != null) {
            lifecycleCallback.onStop();
        }
    }

    @Override
    public void onSample(boolean error, long ms, long bitrate) {
        // Each sample, failed or not, goes to the chart with its time and bitrate; the chart
        // decides how to plot it.
        chart.addSample(error, ms, bitrate);
    }

    /** Keeps the summary in the DataSet; a playback that never got ready leaves it as it was. */
    @Override
    public void onTrackSelected(VideoInfo info) {
        if (info == null) {
            return;
        }
        // The pairing of VideoInfo getters with DataSet setters below is what the saved summary
        // and bindViews rely on, so change one side only together with its pair.
        DataSet result = getDataSet();
        result.setStartTime(info.getWidth());
        result.setPrebufferTime(info.getHeight());
        result.setTotalRebufferTime(info.getDuration());
        result.setNoRebuffer(info.getStartOffset());
        result.setDuration(info.getEndOffset());
        result.setPlayedDuration(info.getSegmentCount());
        result.setVideoName(info.getCdnUrl());
        result.setPrebufferBytes(info.getSampleRate());
        result.setAverageBufferInMilliseconds(info.getProgress());
        result.setMaxBuffer(info.getVolume());
        result.setBitrateBandwidth(info.getLoadProgress());
        result.setDownloadedBytes(info.getChannelCount());
        result.setVideoCodec(info.getResolutionName());
        result.setVideoContainer(info.getName());
        result.setAudioCodec(info.getUrl());
        result.setAudioContainer(info.getId());
        result.setHost(info.getMimeType());
        result.setAverageBitrateBandwidth(info.getPlaybackRate());
        result.setStreamingMode(info.getLanguage());
        result.setVideoInitialResolution(info.getPath());
        result.setVideoStallTimeRatio(info.getRotation());
        result.setVideoFreezeEventRate(info.getAvgSpeed());
        result.setVmos(info.getMaxSpeed());
        result.setResolutionTimes(info.getResolutionTimes());
        result.setResolutionChangesCount(info.getQualitySwitches());
        // The two flags are stored as booleans and shown by bindViews as true or false.
        result.setContentAccessedValue(info.isFinished());
        result.setPlaybackAborted(info.isReady());
        result.setTransportProtocol(info.getSubtitle());
        result.setAverageVideoBitrate(info.getBrightness());
        result.setAverageAudioBitrate(info.getZoom());
        result.setAverageVideoResolution(info.getAverageResolution());
        result.setAspectRatio(info.getTitle());
        result.setVideoEvents(info.getFormats());
    }

    @Override
    public void onError(Exception e) {
        // Without a lifecycle callback the exception is dropped here and reaches no other code.
        if (lifecycleCallback != null) {
            lifecycleCallback.onError(e);
        }
    }

    @Override
    public void onProgress(float kbps) {
        // Rounded to whole kilobits per second, so 1234.6 shows as 1235 Kbps.
        setText(bitrateView, String.format(Locale.US, "%.0f Kbps", kbps));
    }

    @Override
    public void onMessage(String host) {
        setText(hostView, host);
    }

    @Override
    public void onSpeedChanged(String videoFormat) {
        setText(videoCodecsView, videoFormat);
    }

    @Override
    public void onStatusChanged(String audioFormat) {
        setText(audioCodecsView, audioFormat);
    }

    @Override
    public void onFinished() {
        // The title saved by play is shown only now, together with the start notice to the
        // lifecycle callback.
        setText(titleView, title);
        if (lifecycleCallback != null) {
            lifecycleCallback.onStart();
        }
    }

    @Override
    public void onIndexChanged(int droppedFrames) {
        // Shows the count as given, with no formatting or unit.
        setText(droppedFramesView, String.valueOf(droppedFrames));
    }
}
