/*
 * Measures one video playback on an ExoPlayer instance and turns it into a VideoInfo summary plus
 * a timestamped event log. load builds the bandwidth meter, track selector, load control and
 * player from the StreamProfile. It then either prepares the media at once or hands a CaptionTrack
 * to UrlFetchTask, whose callback reaches onVideoSelected. Player, bandwidth, renderer and
 * media-source callbacks update shared counters (timestamps, stall time, rebuffers, bytes, bitrate
 * sums) and append VideoEventLog entries through recordEvent. A self-rescheduling ProgressUpdater
 * samples buffer level every 200 ms. On end, abort or error, createSession folds everything into
 * playbackStats for the UI callback.
 */
package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import app.tree.FrameStats;
import app.tree.ProfileParams;
import app.tree.QualityEstimator;
import net.lanberio.radio.RadioInfo;
import app.playback.metrics.PlaybackUtils;
import app.playback.metrics.ScreenUtils;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.service.AutomotiveConnection;
import com.ericsson.mbbmeasurement.manifest.CaptionTrack;
import com.ericsson.mbbmeasurement.manifest.MediaItem;
import com.ericsson.mbbmeasurement.manifest.PlainMediaItem;
import com.ericsson.mbbmeasurement.streaminfo.FormatProfile;
import com.ericsson.mbbmeasurement.streaminfo.MediaInfo;
import com.ericsson.mbbmeasurement.streaming.FacebookProfile;
import com.ericsson.mbbmeasurement.streaming.IqiyiProfile;
import com.ericsson.mbbmeasurement.streaming.StreamProfile;
import com.ericsson.mbbmeasurement.streaming.YoukuProfile;
import com.ericsson.mbbmeasurement.streaming.YoutubeProfile;
import com.ericsson.mbbmeasurement.media.format.MediaTrack;
import com.ericsson.mbbmeasurement.media.format.TrackFormatMapper;
import com.ericsson.newcommon.model.EnvironmentReading;
import com.ericsson.newcommon.model.VideoEvent;
import com.ericsson.newcommon.model.VideoEventLog;
import com.ericsson.newcommon.model.VideoEventLogBuilder;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance serves one playback and registers itself as the listener for several sources, so
 * the fields below are written by those callbacks and by the progress loop. The player does not
 * exist until load runs, so any method that touches it needs load first.
 */
public class PlaybackMonitor implements Player.EventListener, BandwidthMeter.EventListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataOutput,
        VideoCallback, MediaSourceEventListener,
        ThroughputListener {

    /**
     * Set by prepareMedia. Its concrete type decides how load starts playback and how
     * createSession counts frames and codecs.
     */
    MediaItem media;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private StreamProfile sourceConfig;
    private String transportProtocol;
    private boolean protocolReported;
    private int streamType;
    private MediaSource mediaSource;
    private DefaultTrackSelector trackSelector;
    /**
     * Supplies a location and radio snapshot for each logged event. recordEvent calls it whenever
     * a player exists.
     */
    private AutomotiveConnection locationService;

    /**
     * Bitrates from the latest renderer input formats, copied into every logged event.
     */
    private int videoBitrate;
    private int audioBitrate;
    /**
     * Wall-clock ms from System.currentTimeMillis. playbackStartTime stays 0 until READY first
     * follows BUFFERING, and createSession and recordEvent test for that 0.
     */
    private long loadStartTime;
    private long prebufferStartTime;
    private long stallStartTime;
    private long playbackStartTime;
    /**
     * Filled by ProgressUpdater. bitrateTimeSum adds buffer-ahead ms times elapsed ms, so dividing
     * it by playingTime gives a time-weighted mean buffer level.
     */
    private int playingTime;
    /**
     * Total ms spent buffering after playback started. It is subtracted from wall time to get the
     * live playback position.
     */
    private int stallDuration;
    private float bitrateTimeSum;
    private long endTime;
    /**
     * Filled by onBandwidthSample. bitrateSum weights each estimate by sample duration, so
     * bitrateSum / chunkCount is a duration-weighted mean bitrate.
     */
    private int chunkCount;
    private float bitrateSum;
    /**
     * Counts every BUFFERING state after the first one.
     */
    private int rebufferCount;
    /**
     * Bytes loaded before playback started, while bytesDownloaded keeps growing for the whole
     * session.
     */
    private int bytesLoaded;
    private int pendingCount;
    private int bytesDownloaded;

    private VideoInfo playbackStats;
    private UiCallbacks.UiCallback listener;
    private boolean firstPrebuffer = true;
    private Context context;
    /**
     * The previous ExoPlayer state. onPlayerStateChanged updates it last, so comparisons inside
     * that method see the state being left.
     */
    private int playerState;
    private boolean isLive;
    private boolean playbackStarted;
    private boolean wasBuffering;
    private String host;
    /**
     * Largest buffer-ahead value sampled so far, in ms.
     */
    private float maxPosition;
    private float bitrate;
    private String contentId;
    private MediaTrack primaryFormat;
    private MediaTrack secondaryFormat;
    private int droppedFrames;
    private ExoTrackSelection.Factory allocator;
    private DefaultBandwidthMeter bandwidthMeter;
    /**
     * Running total of dropped video frames reported to the UI.
     */
    private int loadedBytes = 0;
    /**
     * True once READY is reached. onPlaybackEnd sends a null summary when this is still false.
     */
    private boolean readyOnce = false;
    /**
     * Bandwidth estimate from the previous sample. It is weighted by the next sample's duration.
     */
    Long previousBitrate = null;
    Integer previousChunkSize = null;
    long peakBitrate = 0L;
    /**
     * Previous buffer-ahead sample. It stays null until ProgressUpdater's first run, so that run
     * adds nothing to the sums.
     */
    Long lastPosition = null;
    Long lastUpdateTime = 0L;
    /**
     * Set once the buffered position reaches the duration, so a fully buffered span is counted
     * only once.
     */
    boolean stalled = false;
    private Handler handler;
    private Runnable progressRunnable;
    /**
     * Maps the shorter side of each seen video size to the longer side. For example, 1280x720 is
     * stored as key 720 with value 1280.
     */
    private HashMap<Integer, Integer> resolutionHistory;

    /**
     * Only stores collaborators and empty stats. The player, track selector and bandwidth meter
     * are built later in load.
     */
    public PlaybackMonitor(Context context, @androidx.annotation.NonNull PlayerView playerView,
                           StreamProfile sourceConfig, AutomotiveConnection locationService) {
        this.context = context;
        this.playerView = playerView;
        this.sourceConfig = sourceConfig;
        this.locationService = locationService;
        this.playbackStats = new VideoInfo();
        this.resolutionHistory = new HashMap<>();
    }

    private void createSession() {
        if (playbackStartTime > 0) {
            // Startup delays go into width and height. For example, with load at 1000, last
            // prebuffer at 1200 and playback start at 3000, width is 2000 and height is 1800.
            playbackStats.setWidth((int) (playbackStartTime - loadStartTime));
            playbackStats.setHeight((int) (playbackStartTime - prebufferStartTime));
        }

        playbackStats.setDuration(stallDuration);
        playbackStats.setStartOffset(rebufferCount);
        // For a live window the played time is wall time minus stalls: end 63000, start 3000,
        // stalls 5000 gives 55000. For VOD the player position is used, and the end offset falls
        // back to 0 when the duration is ExoPlayer's unset value.
        if (player.isCurrentWindowDynamic()) {
            playbackStats.setEndOffset(0);
            playbackStats.setSegmentCount((int) (endTime - playbackStartTime - stallDuration));
        } else {
            playbackStats.setEndOffset(player.getDuration() == -9223372036854775807L ? 0 : (int) player.getDuration());
            playbackStats.setSegmentCount((int) player.getCurrentPosition());
        }

        if (media != null)
            playbackStats.setCdnUrl(media.getTitle());

        playbackStats.setCodec(contentId);

        playbackStats.setSampleRate(bytesLoaded);

        // Falls back to the peak buffer level when no progress samples were timed.
        playbackStats.setProgress(playingTime != 0 ? bitrateTimeSum/playingTime : maxPosition);

        playbackStats.setVolume(maxPosition);

        playbackStats.setLoadProgress(bitrate);
        // Estimates a frame count as the fraction of the duration played times the frame rate. For
        // example, position 30000, duration 60000 and rate 30 gives (3000000 / 60000) / 100 * 30 =
        // 15. The position is first clamped to the duration.
        if (media instanceof MediaInfo) {
            long position = player.getCurrentPosition();
            if (position > player.getDuration())
                position = player.getDuration();
            int fps = (int) ((float) (position * 100L) / player.getDuration() / 100f * ((MediaInfo) media).getFrameRate());
            playbackStats.setChannelCount(fps);
        } else if (media instanceof FormatProfile) {
            long position = player.getCurrentPosition();
            if (position > player.getDuration())
                position = player.getDuration();
            int fps = (int) ((float) (position * 100L) / player.getDuration() / 100f * ((FormatProfile)media).getFrameRate());
            playbackStats.setChannelCount(fps);
        } else
            playbackStats.setChannelCount(bytesDownloaded);

        // For a CaptionTrack the codec name comes from the itag table. Any exception there, such
        // as a null lookup, is printed and leaves the field unset instead of aborting the summary.
        if (player.getVideoFormat() != null) {
            playbackStats.setResolutionName(player.getVideoFormat().codecs);
            try {
                if (media instanceof CaptionTrack)
                    playbackStats.setName(TrackFormatMapper.findByItag(player.getVideoFormat().id).getVideoCodec().toString().toLowerCase());
                else
                    playbackStats.setName(player.getVideoFormat().sampleMimeType);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (player.getAudioFormat() != null) {
            playbackStats.setUrl(player.getAudioFormat().codecs);
            try {
                if (media instanceof CaptionTrack)
                    playbackStats.setId(TrackFormatMapper.findByItag(player.getAudioFormat().id).getAudioCodec().toString().toLowerCase());
                else
                    playbackStats.setId(player.getAudioFormat().sampleMimeType);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        playbackStats.setMimeType(host);

        // Uses the duration-weighted mean bitrate, or the peak estimate when no weighted sample
        // was taken.
        playbackStats.setPlaybackRate(chunkCount >  0 ? (bitrateSum / chunkCount) : (float) peakBitrate);

        playbackStats.setLevel(isLive ? 1 : 0);

        playbackStats.setLanguage(getRecoveryRatio());

        // Quality label for the preferred itag, used only when the media is a CaptionTrack.
        if (primaryFormat != null &&
                media instanceof CaptionTrack) {
            MediaTrack subtitle = TrackFormatMapper.findByItag(primaryFormat.getItag());
            playbackStats.setPath(subtitle != null ? subtitle.getQuality().toString() : null);
        }

        if (playbackStartTime > 0) {
            // Stall share in percent of the session: 5000 ms of stalls over 60000 ms gives about
            // 8.33. Rebuffers become a per-minute rate only after a minute; for example, 3 in
            // 120000 ms gives 1.5.
            playbackStats.setRotation(Math.abs((float)stallDuration / (endTime - playbackStartTime)) * 100f);
            if (endTime - playbackStartTime > 60000L)
                playbackStats.setAvgSpeed(rebufferCount / ((endTime - playbackStartTime) / 60000f));
            else
                playbackStats.setAvgSpeed((float) rebufferCount);
        }

        // A quality score is estimated only for the four listed profile types and only after
        // playback started. -1 means not estimated, and any score below 1 is stored as -1.
        double videoMos = -1d;
        if ((sourceConfig instanceof YoutubeProfile || sourceConfig instanceof FacebookProfile ||
                sourceConfig instanceof YoukuProfile || sourceConfig instanceof IqiyiProfile)
                && playbackStartTime > 0) {

            try {
                QualityEstimator qualityEstimator = new QualityEstimator();
                // Passes played seconds, the event log, the resolution history and the screen
                // pixel count, then profile values that the estimator reads.
                ProfileParams params = FrameStats.buildSession(playbackStats.getSegmentCount() / 1000, playbackStats.getFormats(), resolutionHistory, ScreenUtils.getScreenWidth() * ScreenUtils.getScreenHeight(), sourceConfig.getProvider());
                params.setBitrate(sourceConfig.getValue());
                params.setSampleRate(sourceConfig.getSegmentDuration());
                params.setCodec(sourceConfig.getAudioCodec());
                videoMos = qualityEstimator.estimateQuality(params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Log.d("Video MOS", "VideoMOS= " + videoMos);
        float mos = (float) videoMos;
        if (mos >= 1f)
            playbackStats.setMaxSpeed(mos);
        else
            playbackStats.setMaxSpeed(-1f);

        // Derived from the event log. Because these lines run last, setPath and setProgress here
        // replace the values set earlier in this method.
        playbackStats.setResolutionTimes(PlaybackUtils.buildResolutionTimes(playbackStats.getFormats()));
        playbackStats.setPath(PlaybackUtils.countQualitySwitches(playbackStats.getFormats()));
        playbackStats.setFinished(PlaybackUtils.hasPlaybackStart(playbackStats.getFormats()));
        playbackStats.setReady(PlaybackUtils.isPlaybackNotEnded(playbackStats.getFormats()));
        playbackStats.setSubtitle(PlaybackUtils.detectProtocol(playbackStats.getFormats()));
        playbackStats.setBrightness(PlaybackUtils.averageWeightedLevel(playbackStats.getFormats(), true));
        playbackStats.setZoom(PlaybackUtils.averageWeightedLevel(playbackStats.getFormats(), false));
        playbackStats.setProgress(PlaybackUtils.averageResolution(playbackStats.getFormats()));
    }

    /**
     * Uses the same type codes as createMediaSource: 0 is DASH, 1 is SmoothStreaming, 2 is HLS.
     * Progressive (3) and any other code give "other".
     */
    private String getRecoveryRatio() {
        if (streamType == 0)
            return "dash";
        else if (streamType == 2)
            return "hls";
        else if (streamType == 1)
            return "smoothstreaming";
        return "other";
    }

    private void getStartBufferMs() {
        // The progress loop runs only when a UI listener exists. Once posted, it reposts itself
        // every 200 ms until getResumeBufferMs removes it.
        if (listener != null) {
            handler = new Handler();
            progressRunnable = new ProgressUpdater();
            handler.postDelayed(progressRunnable, 200L);
        }
    }

    /**
     * Cancels the pending progress sample. onPlaybackEnd and getBufferRatio call this before the
     * player is stopped or released.
     */
    private void getResumeBufferMs() {
        if (handler != null && progressRunnable != null)
            handler.removeCallbacks(progressRunnable);
    }

    /**
     * Tears down the session: the loop is stopped first so that ProgressUpdater does not query a
     * released player, then the player is released and the listener dropped.
     */
    public void getBufferRatio() {
        getResumeBufferMs();
        if (player != null) {
            player.release();
        }
        if (listener != null) {
            listener = null;
        }
    }

    public UiCallbacks.UiCallback getAudioCodec() {
        return listener;
    }

    public void setListener(UiCallbacks.UiCallback listener) {
        this.listener = listener;
    }

    /**
     * Needs load to have run first, because it uses the streamType from load and passes the player
     * to the error policy. It is also the path for items resolved later through onVideoSelected.
     */
    public void prepareMedia(MediaItem media) {
        this.media = media;
        mediaSource = createMediaSource(media.getUri(), streamType, sourceConfig.isActive());
        player.prepare(mediaSource);
        // Tells the UI the source is prepared, then starts buffer sampling.
        if (listener != null)
            listener.onFinished();
        getStartBufferMs();
    }

    public void load(@androidx.annotation.NonNull MediaItem media, String contentId, String password, int streamType,
                     boolean isLive, boolean autoPlay, boolean isMuted,
                     @androidx.annotation.Nullable MediaTrack primaryFormat,
                     @androidx.annotation.Nullable MediaTrack secondaryFormat) {
        // The fields read later by callbacks and createSession are stored before the player
        // exists, so the early events already see them.
        this.streamType = streamType;
        this.primaryFormat = primaryFormat;
        this.secondaryFormat = secondaryFormat;
        this.contentId = contentId;
        this.isLive = isLive;
        // Built first because both the track-selection factory and the data source from
        // createMediaSource report to this meter, which calls onBandwidthSample here.
        bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        bandwidthMeter.addEventListener(new Handler(), this);
        // The adaptive factory is used only with a preferred track to keep.
        if (primaryFormat != null)
            allocator = new AdaptiveMediaSourceFactory(bandwidthMeter, sourceConfig, this.isLive, primaryFormat,
                    secondaryFormat);
        else
            allocator = new AdaptiveTrackSelection.Factory(
                    sourceConfig.getConnectTimeoutMs(),
                    sourceConfig.getTimeoutMs(),
                    sourceConfig.getReadTimeoutMs(),
                    sourceConfig.getBufferRatio(),
                    sourceConfig.getRecoveryRatio(),
                    Clock.DEFAULT);
        // Create a default TrackSelector
        DefaultTrackSelector defaultTrackSelector = new DefaultTrackSelector(context, allocator);

        // All of these selector constraints come from the StreamProfile.
        defaultTrackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder(context)
                .setAllowVideoMixedMimeTypeAdaptiveness(sourceConfig.isBackground())
                .setAllowVideoNonSeamlessAdaptiveness(sourceConfig.isAllowed())
                .setExceedVideoConstraintsIfNecessary(sourceConfig.isPausable())
                .setExceedRendererCapabilitiesIfNecessary(sourceConfig.isResumable())
                .setForceLowestBitrate(sourceConfig.isLive())
                .setMaxVideoBitrate(sourceConfig.getMaxWidth())
                .setMaxVideoSize(sourceConfig.getMaxBitrate(), sourceConfig.getMaxHeight())
                .setPreferredAudioLanguage(sourceConfig.getTag())
                .setPreferredTextLanguage(sourceConfig.getLabel())
                .setForceHighestSupportedBitrate(sourceConfig.isMuted())
                .setViewportSize(sourceConfig.getMaxDataBytes(),
                        sourceConfig.getMaxTotalBytes(),
                        sourceConfig.isRetryable())
                .build());
        trackSelector = defaultTrackSelector;

        // Create the player
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(
                new DefaultAllocator(true, 65536)).setBufferDurationsMs(
                sourceConfig.getMinBufferMs(),
                sourceConfig.getMaxBufferMs(),
                sourceConfig.getResumeBufferMs(),
                sourceConfig.getStartBufferMs()).setTargetBufferBytes(
                sourceConfig.getMaxRetries()).setPrioritizeTimeOverSizeThresholds(
                sourceConfig.isWifiOnly()
        ).build();

        player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context)).setTrackSelector(trackSelector)
                .setLoadControl(loadControl).build();
        // BandwidthErrorPolicy reads the buffered duration from the loading thread.
        player.setThrowsWhenUsingWrongThread(false);
        playerView.setPlayer(player);
        player.setPlayWhenReady(autoPlay);

        // The casts pick the interface overloads, because this class implements several listener
        // types.
        player.addListener((Player.EventListener) this);
        player.addAnalyticsListener(new RendererEvents());
        player.addMetadataOutput((MetadataOutput) this);

        player.setVolume(isMuted ? 0f : 1f);

        // Stamped before STREAMING_REQUEST so that startup delay counts from the request. With
        // playbackStartTime still 0, this event logs position 0.
        loadStartTime = System.currentTimeMillis();

        recordEvent(VideoEvent.STREAMING_REQUEST, loadStartTime);

        // A CaptionTrack is not prepared here. UrlFetchTask receives this monitor as its callback,
        // and playback waits for it. The other four types report their host and prepare at once,
        // and any other type starts nothing.
        if (media instanceof CaptionTrack) {
            new UrlFetchTask(context, this, (CaptionTrack)media, password).execute();
        } else if (media instanceof MediaInfo) {
            reportHost(media.getUri().toString());
            prepareMedia(media);
        } else if (media instanceof SerializableTrackInfo) {
            reportHost(media.getUri().toString());
            prepareMedia(media);
        } else if (media instanceof FormatProfile) {
            reportHost(media.getUri().toString());
            prepareMedia(media);
        } else if (media instanceof PlainMediaItem) {
            reportHost(media.getUri().toString());
            prepareMedia(media);
        }
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        // The UI text is the MIME subtype, the language unless it is "und", and the sample rate.
        // For example, "audio/mp4a-latm", "en" and 44100 give "mp4a-latm (en) 44100 Hz".
        this.audioBitrate = format.bitrate;
        if (listener != null)
            listener.onStatusChanged(format.sampleMimeType.substring(format.sampleMimeType.indexOf("/") + 1) +
                    ((format.language != null && !format.language.equals("und"))
                            ? (" (" + format.language + ")") : "") + " " + format.sampleRate + " Hz");
    }

    /**
     * Keeps the text between "://" and the next slash, or the rest of the string if there is no
     * slash. Without a scheme it keeps the text before the first slash. File URLs are skipped. It
     * runs on every completed load, so host follows the latest server.
     */
    protected void reportHost(String url) {
        if (url != null) {
            if (!url.startsWith("file")) {
                int hostIndex = url.indexOf("://");
                if (hostIndex != -1) {
                    int pathIndex = url.indexOf("/", hostIndex + 3);
                host = url.substring(hostIndex + 3, pathIndex != -1 ? pathIndex : url.length());
                } else {
                    host = url.substring(0, url.indexOf("/"));
                }
                if (listener != null)
                    listener.onMessage(host);
            }
        }
    }

    private void reportError(Exception error) {
        long time = System.currentTimeMillis();
        recordEvent(VideoEvent.ERROR, time);
        // An error that arrives mid-stall still adds the open stall to stallDuration before the
        // summary is built.
        if (this.playerState == 2 && playbackStarted) {
            long stallDelta = time - stallStartTime;
            stallDuration += stallDelta;
        }
        endTime = time;

        // The summary goes to the UI before the error, so the UI receives both.
        createSession();
        if (listener != null) {
            listener.onTrackSelected(playbackStats);
            listener.onError(error);
        }
    }

    /**
     * aborted only chooses which end event is logged. Any open stall is closed the same way as in
     * reportError.
     */
    public void onPlaybackEnd(long time, boolean aborted) {
        if (this.playerState == 2 && playbackStarted) {
            long stallDelta = time - stallStartTime;
            stallDuration += stallDelta;
        }

        endTime = time;
        if (aborted)
            recordEvent(VideoEvent.PLAYBACK_ABORTED, time);
        else
            recordEvent(VideoEvent.PLAYBACK_END, time);

        // The loop is stopped before the player, so no sample reads a stopped player.
        getResumeBufferMs();

        if (player != null)
            player.stop();

        // A session that never reached READY reports null instead of a summary, as long as a
        // listener exists.
        if (!readyOnce && listener != null)
            listener.onTrackSelected((VideoInfo) null);
        else {
            createSession();
            if (listener != null) {
                listener.onTrackSelected(playbackStats);
            }
        }
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        // Every video format change is logged as a track change. The title is taken once, from the
        // first known video size.
        videoBitrate = format.bitrate;

        long time = System.currentTimeMillis();
        recordEvent(VideoEvent.VIDEO_TRACK_CHANGE, time);

        if (player.getVideoFormat() != null &&
                playbackStats.getTitle() == null) {
            playbackStats.setTitle(PlaybackUtils.aspectRatioLabel(player.getVideoFormat().width, player.getVideoFormat().height));
        }
        if (listener != null) {
            // For example, 1920x1080 at 25 fps with "video/avc" gives "1920x1080@25 avc". The "@"
            // part is dropped when the frame rate is ExoPlayer's no-value -1.
            listener.onSpeedChanged(format.width + "x" + format.height + ((int) format.frameRate != -1 ? ("@" + (int) format.frameRate) : "") + " " +
                                    format.sampleMimeType.substring(format.sampleMimeType.indexOf("/") + 1));
        }
        // For plain items with a preferred track, path keeps the first reported resolution.
        if (primaryFormat != null &&
                media instanceof PlainMediaItem &&
                playbackStats.getPath() == null) {
            playbackStats.setPath(format.width + "x" + format.height);
        }
    }

    @Override
    public void onDroppedFrames(int droppedFrames, long elapsedMs) {
        // The running total grows only while a listener is set, because the addition is inside the
        // call.
        if (listener != null)
            listener.onIndexChanged(loadedBytes += droppedFrames);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        long time = System.currentTimeMillis();
        if (isLoading) {
            // Each loading start before playback overwrites prebufferStartTime, so the startup
            // delay counts from the last one.
            if (!playbackStarted) {
                prebufferStartTime = time;
                recordEvent(VideoEvent.PREBUFFERING, time);
            }
        }
        else if (firstPrebuffer) {
            firstPrebuffer = false;
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        long time = System.currentTimeMillis();
        // ExoPlayer states: 4 is ENDED, 2 is BUFFERING, 3 is READY. Reaching the end closes the
        // session as a normal end.
        if (state == 4) {
            onPlaybackEnd(time, false);
            if (listener != null)
                listener.onStopped();
        }
        else if (state == 2) {
            stallStartTime = time;
            // The first BUFFERING is the initial load. Because wasBuffering is never reset, every
            // later BUFFERING counts as a rebuffer.
            if (wasBuffering) {
                recordEvent(VideoEvent.REBUFFERING, time);
                rebufferCount++;
            }
            wasBuffering = true;
        }
        else if (state == 3) {
            readyOnce = true;

            // Regular stalls
            if (this.playerState == 2) {
                if (!playbackStarted) {
                    playbackStartTime = time;
                    recordEvent(VideoEvent.PLAYBACK_START, time);
                    playbackStarted = true;
                }
                else {
                    long stallDelta = time - stallStartTime;
                    stallDuration += stallDelta;
                    recordEvent(VideoEvent.PLAYBACK_RESUME, time);
                }
            }

            if (player.getVideoFormat() != null)
                playbackStats.setTitle(PlaybackUtils.aspectRatioLabel(player.getVideoFormat().width, player.getVideoFormat().height));
        }
        // Stored last so the branches above compared against the previous state.
        this.playerState = state;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        reportError(error);
    }

    /**
     * Per BandwidthMeter.EventListener, the arguments are the sample's elapsed ms, its bytes and
     * the current estimate. For example, a previous estimate of 2000000 with 500 ms adds 1e9 to
     * bitrateSum and 500 to chunkCount.
     */
    @Override
    public void onBandwidthSample(int throughput, long bytes, long avg) {
        if (avg > peakBitrate)
            peakBitrate = avg;
        if (previousBitrate != null && previousBitrate > 0 && throughput > 0) {
            bitrateSum += (float) previousBitrate * throughput;
            chunkCount += throughput;
        }
        if (throughput > 0 && avg > 0) {
            if (media instanceof SerializableTrackInfo)
                bytesDownloaded += bytes;
            this.bitrate = avg;
            if (listener != null)
                listener.onProgress(bitrate / 1000f);
        }
        previousChunkSize = throughput;
        previousBitrate = avg;
    }

    @Override
    public void onLoadCompleted(int windowIndex, @androidx.annotation.Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                  MediaLoadData mediaLoadData) {
        // Bytes loaded before playback started are kept apart as the startup volume.
        if (!playbackStarted)
            bytesLoaded += loadEventInfo.bytesLoaded;
        bytesDownloaded += loadEventInfo.bytesLoaded;
        reportHost(loadEventInfo.dataSpec.uri.toString());
    }

    @Override
    public void onLoadError(int windowIndex, @androidx.annotation.Nullable MediaSource.MediaPeriodId mediaPeriodId,
                  LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                  IOException error, boolean wasCanceled) {
        // Only canceled loads are reported here. Other load errors are not reported by this
        // method.
        if (wasCanceled)
          reportError(error);
    }

    /**
     * Reports an IOException through the same path as player errors.
     */
    public void a(IOException error) {
        reportError(error);
    }

    @Override
    public void onThroughput(String protocol, long time) {
        // Nothing is tracked until prebuffering has begun. The first protocol is stored silently,
        // and each later change (A, then B) is logged as an event.
        if (!protocol.equals(transportProtocol) && prebufferStartTime > 0) {
            transportProtocol = protocol;
            if (protocolReported) {
                recordEvent(VideoEvent.TRANSPORT_PROTOCOL_CHANGE, time);
                Log.w("Transport Procotol", protocol);
            }
            protocolReported = true;
        }
    }

    private MediaSource createMediaSource(Uri uri, int type, boolean isLive) {
        DataSource.Factory dataSourceFactory = PlayerDataSources.createDataSourceFactory(context, true,
                bandwidthMeter, isLive, this, uri);
        MediaSource mediaSource;
        // Type codes pick the streaming format. Every source gets a BandwidthErrorPolicy holding
        // the player, so the player must already exist. An unknown code throws
        // IllegalStateException.
        switch (type) {
            case 0:
                mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(new BandwidthErrorPolicy(player))
                        .createMediaSource(uri);
                break;
            case 1:
                mediaSource = new SsMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(new BandwidthErrorPolicy(player))
                        .createMediaSource(uri);
                break;
            case 2:
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(new BandwidthErrorPolicy(player))
                        .createMediaSource(uri);
                break;
            case 3:
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(new BandwidthErrorPolicy(player))
                        .setExtractorsFactory(new DefaultExtractorsFactory())
                        .createMediaSource(uri);
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
        // Registers this monitor for load events, which feed onLoadCompleted and onLoadError.
        mediaSource.addEventListener(new Handler(), this);
        return mediaSource;
    }

    @Override
    public void onVideoSelected(MediaItem track) {
        prepareMedia(track);
    }

    @Override
    public void setValue(String msg) {
        reportError(new IOException(msg));
    }

    private void recordEvent(VideoEvent event, long time) {
        // For live windows, position is wall time minus start minus stalls: 70000 - 10000 - 5000
        // gives 55000. For VOD it is the player position clamped to the duration. Before playback
        // starts it is always 0.
        long currentTime = time - playbackStartTime - stallDuration;
        // Events raised before load creates the player are not recorded.
        if (player != null) {
            currentTime = player.isCurrentWindowDynamic() ? currentTime : player.getCurrentPosition();
            long duration = player.isCurrentWindowDynamic() ? 0 : player.getDuration();
            if (duration < 0) duration = 0;
            if (!player.isCurrentWindowDynamic() && currentTime > duration) {
                currentTime = duration;
            } else if (currentTime < 0) {
                currentTime = 0;
            }
            if (playbackStartTime == 0) {
                currentTime = 0L;
            }

            EnvironmentReading data = locationService.getLocationData();
            RadioInfo radioInfo = locationService.getRadioData();

            // Percentage is position over duration, for example 30000 * 100 / 60000 = 50, and 0
            // for live. Location fields are 0 when no reading exists.
            VideoEventLogBuilder eventBuilder = new VideoEventLogBuilder()
                    .setEvent(event)
                    .setCurrentPlaybackTime(currentTime)
                    .setCurrentPlaybackPercentage(duration > 0 ? (float) (currentTime * 100L) / duration : 0)
                    .setAltitude(data != null ? data.getLocation().getAltitude() : 0D)
                    .setLatitude(data != null ? data.getLocation().getLatitude() : 0D)
                    .setLongitude(data != null ? data.getLocation().getLongitude() : 0D)
                    .setQuality(player.getVideoFormat() != null ? PlaybackUtils.minResolution(player.getVideoFormat().width, player.getVideoFormat().height) :
                            context.getString(R.string.not_available))
                    // This value is in bits/s, saved in kb'ps
                    .setBitrate(player.getVideoFormat() != null ? (player.getVideoFormat().bitrate / 1024) : -1)
                    .setTransportProtocol(transportProtocol == null ?
                            context.getString(R.string.not_available) : transportProtocol)
                    .setTimestamp(time)
                    .setVideoBitrate(this.videoBitrate)
                    .setAudioBitrate(this.audioBitrate);
            VideoEventLog videoEventLog = eventBuilder.build();
            videoEventLog.setLocationData(data);
            videoEventLog.addRadio(radioInfo);
            playbackStats.getFormats().add(videoEventLog);

            // Each event also records the current video size, shorter side as key, for the quality
            // estimate.
            if (player.getVideoFormat() != null)
                resolutionHistory.put(Math.min(player.getVideoFormat().width, player.getVideoFormat().height), Math.max(player.getVideoFormat().width, player.getVideoFormat().height));
        }
    }

    /**
     * The callbacks below are required by the implemented interfaces and do nothing.
     */
    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
    }

    @Override
    public void onMetadata(Metadata metadata) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onVideosLoaded(ArrayList videoList) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onAudioUnderrun(int audioSessionId, long bufferSize, long bufferSizeMs) {
    }

    @Override
    public void onLoadStarted(int windowIndex, @androidx.annotation.Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                  MediaLoadData mediaLoadData) {
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, @androidx.annotation.Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onLoadCanceled(int windowIndex, @androidx.annotation.Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                  MediaLoadData mediaLoadData) {
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
    }

    // The renderers' format and frame events, which the player hands to analytics listeners.
    class RendererEvents implements AnalyticsListener {

        /**
         * Forwards the analytics events to the outer handlers, so both listener paths share one
         * implementation.
         */
        @Override
        public void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation evaluation) {
            PlaybackMonitor.this.onAudioInputFormatChanged(format);
        }

        @Override
        public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation evaluation) {
            PlaybackMonitor.this.onVideoInputFormatChanged(format);
        }

        @Override
        public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
            onDroppedFrames(droppedFrames, elapsedMs);
        }
    }

    // Samples the buffered amount ahead of playback every 200 ms.
    class ProgressUpdater implements Runnable {

        /**
         * Buffer-ahead is the buffered position minus the playback position, in ms. Each interval
         * is weighted by the previous sample: 4000 ms ahead over 200 ms adds 800000 to the sum and
         * 200 to playingTime.
         */
        @Override
        public void run() {
            long time = (player.getBufferedPosition() - player.getCurrentPosition());
            long currentTime = System.currentTimeMillis();
            long delta = currentTime - lastUpdateTime;
            if (lastPosition != null && lastPosition >= 0 && player.getBufferedPosition() < player.getDuration()) {
                playingTime += delta;
                bitrateTimeSum += lastPosition * delta;
                stalled = false;
            } else if ((lastPosition != null && lastPosition >= 0L)) {
                if (!stalled) {
                    playingTime += delta;
                    bitrateTimeSum += lastPosition * delta;
                    stalled = true;
                }
            }

            lastPosition = time;
            lastUpdateTime = currentTime;

            if (time > maxPosition)
                maxPosition = time;

            long position = System.currentTimeMillis();
            long progress = player.getBufferedPosition() - player.getCurrentPosition();
            boolean buffering = playerState == 2;

            if (listener != null) {
                // A full buffer resets the UI throughput to 0. The sample passes the buffering
                // flag, ms since load, and buffer-ahead.
                if (player.getBufferedPercentage() == 100)
                    listener.onProgress(0);
                listener.onSample(buffering, position - loadStartTime, progress);
            }

            // Reposts itself, so the loop runs until getResumeBufferMs removes it.
            handler.postDelayed(this, 200L);
        }

    }

}
