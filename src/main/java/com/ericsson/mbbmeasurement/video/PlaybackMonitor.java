package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import c.c.a.a.a0;
import c.c.a.a.c0;
import c.c.a.a.k0;
import c.c.a.a.x0.d0;
import c.c.a.a.x0.h0;
import c.c.a.a.x0.i0;
import c.c.a.a.x0.u0;

import app.tree.FrameStats;
import app.tree.ProfileParams;
import app.tree.QualityEstimator;
import net.lanberio.radio.RadioInfo;
import app.playback.metrics.PlaybackUtils;
import app.playback.metrics.ScreenUtils;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.service.AutomotiveServiceConnection;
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
import com.ericsson.mbbmeasurement.video.track.MediaTrack;
import com.ericsson.mbbmeasurement.video.track.TrackFormatMapper;
import com.ericsson.newcommon.model.EnvironmentReading;
import com.ericsson.newcommon.model.VideoEvent;
import com.ericsson.newcommon.model.VideoEventLog;
import com.ericsson.newcommon.model.VideoEventLogBuilder;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PlaybackMonitor implements c0.d_2, c.c.a.a.a1.g_2.a_2, c.c.a.a.n0.o,
        c.c.a.a.c1.p, d0.b_2, c.c.a.a.u0.e_2,
        VideoCallback, i0,
        ThroughputListener {

    MediaItem media;
    private k0 player;
    private SimpleExoPlayerView playerView;
    private StreamProfile sourceConfig;
    private String transportProtocol;
    private boolean protocolReported;
    private int streamType;
    private h0 mediaSource;
    private c.c.a.a.z0.e_2 trackSelector;
    private AutomotiveServiceConnection locationService;

    private int videoBitrate;
    private int audioBitrate;
    private long loadStartTime;
    private long prebufferStartTime;
    private long stallStartTime;
    private long playbackStartTime;
    private int playingTime;
    private int stallDuration;
    private float bitrateTimeSum;
    private long endTime;
    private int chunkCount;
    private float bitrateSum;
    private int rebufferCount;
    private int bytesLoaded;
    private int pendingCount;
    private int bytesDownloaded;

    private VideoInfo playbackStats;
    private UiCallbacks.UiCallback listener;
    private boolean firstPrebuffer = true;
    private Context context;
    private int playerState;
    private boolean isLive;
    private boolean playbackStarted;
    private boolean wasBuffering;
    private String host;
    private float maxPosition;
    private float bitrate;
    private String contentId;
    private MediaTrack primaryFormat;
    private MediaTrack secondaryFormat;
    private int droppedFrames;
    private c.c.a.a.z0.g_2.a_2 allocator;
    private c.c.a.a.a1.s bandwidthMeter;
    private int loadedBytes = 0;
    private boolean readyOnce = false;
    Long previousBitrate = null;
    Integer previousChunkSize = null;
    long peakBitrate = 0L;
    Long lastPosition = null;
    Long lastUpdateTime = 0L;
    boolean stalled = false;
    private Handler handler;
    private Runnable progressRunnable;
    private HashMap<Integer, Integer> resolutionHistory;

    public PlaybackMonitor(Context context, @androidx.annotation.h0 SimpleExoPlayerView playerView,
                           StreamProfile sourceConfig, AutomotiveServiceConnection locationService) {
        this.context = context;
        this.playerView = playerView;
        this.sourceConfig = sourceConfig;
        this.locationService = locationService;
        this.playbackStats = new VideoInfo();
        this.resolutionHistory = new HashMap<>();
    }

    private void createSession() {
        // Start-up times exist only once playback has begun. Otherwise they would be measured from
        // zero and give huge negative or overflowing ints. Width takes the delay since the load
        // request and height the delay since the last prebuffer start, e.g. load at 1000,
        // prebuffer at 1400 and start at 3000 give 2000 and 1600.
        if (playbackStartTime > 0) {
            playbackStats.setWidth((int) (playbackStartTime - loadStartTime));
            playbackStats.setHeight((int) (playbackStartTime - prebufferStartTime));
        }

        playbackStats.setDuration(stallDuration);
        playbackStats.setStartOffset(rebufferCount);
        if (player.r()) {
            playbackStats.setEndOffset(0);
            playbackStats.setSegmentCount((int) (endTime - playbackStartTime - stallDuration));
        } else {
            playbackStats.setEndOffset(player.I() == -9223372036854775807L ? 0 : (int) player.I());
            playbackStats.setSegmentCount((int) player.Q());
        }

        if (media != null)
            playbackStats.setCdnUrl(media.getTitle());

        playbackStats.setCodec(contentId);

        playbackStats.setSampleRate(bytesLoaded);

        playbackStats.setProgress(playingTime != 0 ? bitrateTimeSum/playingTime : maxPosition);

        playbackStats.setVolume(maxPosition);

        playbackStats.setLoadProgress(bitrate);
        if (media instanceof MediaInfo) {
            long position = player.Q();
            if (position > player.I())
                position = player.I();
            // Scales the frame rate by the fraction of the media reached, with the position
            // clamped so the fraction never passes 1. Example: 30000 of 60000 at 30 fps gives 0.5
            // * 30 = 15.
            int fps = (int) ((float) (position * 100L) / player.I() / 100f * ((MediaInfo) media).getFrameRate());
            playbackStats.setChannelCount(fps);
        } else if (media instanceof FormatProfile) {
            long position = player.Q();
            if (position > player.I())
                position = player.I();
            int fps = (int) ((float) (position * 100L) / player.I() / 100f * ((FormatProfile)media).getFrameRate());
            playbackStats.setChannelCount(fps);
        } else
            playbackStats.setChannelCount(bytesDownloaded);

        if (player.Y() != null) {
            playbackStats.setResolutionName(player.Y().f3);
            try {
                if (media instanceof CaptionTrack)
                    playbackStats.setName(TrackFormatMapper.lookup(player.Y().c3).getCodec().toString().toLowerCase());
                else
                    playbackStats.setName(player.Y().i3);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (player.V() != null) {
            playbackStats.setUrl(player.V().f3);
            try {
                if (media instanceof CaptionTrack)
                    playbackStats.setId(TrackFormatMapper.lookup(player.V().c3).getCodec().toString().toLowerCase());
                else
                    playbackStats.setId(player.V().i3);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        playbackStats.setMimeType(host);

        // Throughput-weighted mean of the reported bitrates. Example: 4000 weighted 2 and 6000
        // weighted 1 give 14000 / 3 ≈ 4667. With no weighted samples it falls back to the peak
        // seen.
        playbackStats.setPlaybackRate(chunkCount >  0 ? (bitrateSum / chunkCount) : (float) peakBitrate);

        playbackStats.setLevel(isLive ? 1 : 0);

        playbackStats.setLanguage(getRecoveryRatio());

        if (primaryFormat != null &&
                media instanceof CaptionTrack) {
            MediaTrack subtitle = TrackFormatMapper.lookup(primaryFormat.getId());
            playbackStats.setPath(subtitle != null ? subtitle.getQuality().toString() : null);
        }

        if (playbackStartTime > 0) {
            // Stall share of wall time since playback start, as a percentage. Example: 3000 ms
            // stalled over 60000 ms gives 5.
            playbackStats.setRotation(Math.abs((float)stallDuration / (endTime - playbackStartTime)) * 100f);
            // Rebuffers per minute once more than a minute has passed, e.g. 6 over 180000 ms gives
            // 2. Shorter sessions report the raw count, so that a few seconds cannot inflate the
            // rate.
            if (endTime - playbackStartTime > 60000L)
                playbackStats.setAvgSpeed(rebufferCount / ((endTime - playbackStartTime) / 60000f));
            else
                playbackStats.setAvgSpeed((float) rebufferCount);
        }

        double videoMos = -1d;
        // The quality estimate runs only for these four profiles and only after playback started.
        // Any failure leaves it at -1.
        if ((sourceConfig instanceof YoutubeProfile || sourceConfig instanceof FacebookProfile ||
                sourceConfig instanceof YoukuProfile || sourceConfig instanceof IqiyiProfile)
                && playbackStartTime > 0) {

            try {
                QualityEstimator qualityEstimator = new QualityEstimator();
                // The segment count is divided by 1000 in integer arithmetic, so fractions of a
                // second are dropped.
                ProfileParams params = FrameStats.buildSession(playbackStats.getSegmentCount() / 1000, playbackStats.getFormats(), resolutionHistory, ScreenUtils.getScreenWidth() * ScreenUtils.getScreenHeight(), sourceConfig.getProvider());
                params.setCodec(sourceConfig.getValue());
                params.setSampleRate(sourceConfig.getSegmentDuration());
                params.setCodec(sourceConfig.getAudioCodec());
                videoMos = qualityEstimator.estimateQuality(params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Log.d("Video MOS", "VideoMOS= " + videoMos);
        float mos = (float) videoMos;
        // Estimates below 1 are treated as no result and stored as -1.
        if (mos >= 1f)
            playbackStats.setMaxSpeed(mos);
        else
            playbackStats.setMaxSpeed(-1f);

        playbackStats.setResolutionTimes(PlaybackUtils.buildResolutionTimes(playbackStats.getFormats()));
        playbackStats.setPath(PlaybackUtils.countQualitySwitches(playbackStats.getFormats()));
        playbackStats.setFinished(PlaybackUtils.hasPlaybackStart(playbackStats.getFormats()));
        playbackStats.setReady(PlaybackUtils.isPlaybackNotEnded(playbackStats.getFormats()));
        playbackStats.setSubtitle(PlaybackUtils.detectProtocol(playbackStats.getFormats()));
        playbackStats.setBrightness(PlaybackUtils.averageWeightedLevel(playbackStats.getFormats(), true));
        playbackStats.setZoom(PlaybackUtils.averageWeightedLevel(playbackStats.getFormats(), false));
        playbackStats.setProgress(PlaybackUtils.averageResolution(playbackStats.getFormats()));

        if (listener != null)
            listener.onTrackSelected(playbackStats);
    }

    /**
     * These codes must stay in step with the cases in createMediaSource (0, 1, 2). Type 3 and
     * anything else are labelled "other".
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

    /**
     * The sampler is started only when a listener exists. It re-posts itself every 200 ms until
     * getResumeBufferMs removes it.
     */
    private void getStartBufferMs() {
        if (listener != null) {
            handler = new Handler();
            progressRunnable = new ProgressUpdater();
            handler.postDelayed(progressRunnable, 200L);
        }
    }

    private void getResumeBufferMs() {
        if (handler != null && progressRunnable != null)
            handler.removeCallbacks(progressRunnable);
    }

    /**
     * Releases the player and drops the listener, so no further callbacks reach the UI.
     */
    public void getBufferRatio() {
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
     * Called directly for already-resolved media, and from onVideoSelected once an asynchronous
     * lookup finishes. bandwidthMeter and player must already exist, so load has to run first.
     */
    public void prepareMedia(MediaItem media) {
        this.media = media;
        mediaSource = createMediaSource(media.getUri(), streamType, sourceConfig.isActive());
        player.a(mediaSource);
        if (listener != null)
            listener.onFinished();
        getStartBufferMs();
    }

    /**
     * Order matters here. The bandwidth meter is built before the allocator and data sources that
     * use it. The player is built before prepareMedia hands it a source. loadStartTime is set
     * before the first event, so that start-up delays are measured from the request.
     */
    public void load(@androidx.annotation.h0 MediaItem media, String contentId, String password, int streamType,
                     boolean isLive, boolean autoPlay, boolean isMuted,
                     @androidx.annotation.i0 MediaTrack primaryFormat,
                     @androidx.annotation.i0 MediaTrack secondaryFormat) {
        this.streamType = streamType;
        this.primaryFormat = primaryFormat;
        this.secondaryFormat = secondaryFormat;
        this.contentId = contentId;
        this.isLive = isLive;
        bandwidthMeter = new c.c.a.a.a1.s(new Handler(), this);
        // The adaptive factory is used unless this is live content with no preferred track.
        if (!isLive || primaryFormat != null)
            allocator = new AdaptiveMediaSourceFactory(bandwidthMeter, sourceConfig, this.isLive, primaryFormat,
                    secondaryFormat);
        else
            allocator = new c.c.a.a.z0.a_2.a_3(
                    sourceConfig.getConnectTimeoutMs(),
                    sourceConfig.getTimeoutMs(),
                    sourceConfig.getReadTimeoutMs(),
                    sourceConfig.getBufferRatio(),
                    sourceConfig.getRecoveryRatio(),
                    sourceConfig.getPollIntervalMs(),
                    c.c.a.a.b1.g_2.a);
        // Create a default TrackSelector
        c.c.a.a.z0.c_2 defaultTrackSelector = new c.c.a.a.z0.c_2(allocator);

        defaultTrackSelector.a(new c.c.a.a.z0.c_2.e_2()
                .a(sourceConfig.isBackground())
                .b(sourceConfig.isAllowed())
                .c(sourceConfig.isPausable())
                .d(sourceConfig.isResumable())
                .f(sourceConfig.isLive())
                .c(sourceConfig.getMaxWidth())
                .a(sourceConfig.getMaxBitrate(), sourceConfig.getMaxHeight())
                .a(sourceConfig.getTag())
                .b(sourceConfig.getLabel())
                .g(sourceConfig.isMuted())
                .a(sourceConfig.getMaxDataBytes(),
                        sourceConfig.getMaxTotalBytes(),
                        sourceConfig.isRetryable())
                .a());
        trackSelector = defaultTrackSelector;

        // Create the player
        c.c.a.a.h_2 loadControl = new c.c.a.a.h_2(
                new c.c.a.a.a1.r(true, 65536),
                sourceConfig.getMinBufferMs(),
                sourceConfig.getMaxBufferMs(),
                sourceConfig.getResumeBufferMs(),
                sourceConfig.getStartBufferMs(),
                sourceConfig.getMaxRetries(),
                sourceConfig.isWifiOnly()
        );

        // Listeners are registered right after creation so that the first state changes are not
        // missed.
        player = c.c.a.a.m.a(context, new c.c.a.a.j(context), trackSelector, loadControl);
        playerView.setPlayer(player);
        player.c(autoPlay);

        player.a((c0.d_2) this);
        player.a((c.c.a.a.n0.o) this);
        player.a((c.c.a.a.c1.p) this);
        player.b((c.c.a.a.u0.e_2) this);

        player.a(isMuted ? 0f : 1f);

        loadStartTime = System.currentTimeMillis();

        recordEvent(VideoEvent.STREAMING_REQUEST, loadStartTime);

        // A CaptionTrack is resolved asynchronously and comes back through onVideoSelected or
        // setValue. Media of any type not listed here is never prepared.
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
    public void b(c.c.a.a.q format) {
        this.audioBitrate = format.e3;
        if (listener != null)
            listener.onStatusChanged(format.i3.substring(format.i3.indexOf("/") + 1) +
                    ((format.B3 != null && !format.B3.equals("und"))
                            ? (" (" + format.B3 + ")") : "") + " " + format.w3 + " Hz");
    }

    protected void reportHost(String url) {
        if (url != null) {
            if (!url.startsWith("file")) {
                int hostIndex = url.indexOf("://");
                if (hostIndex != -1) {
                    host = url.substring(hostIndex + 3, url.indexOf("/", hostIndex + 3));
                } else {
                    host = url.substring(0, url.indexOf("/"));
                }
                if (listener != null)
                    listener.onMessage(host);
            }
        }
    }

    private void reportError(IOException error) {
        long time = System.currentTimeMillis();
        recordEvent(VideoEvent.ERROR, time);

        createSession();
        if (listener != null) {
            listener.onTrackSelected(playbackStats);
            listener.onError(error);
        }
    }

    /**
     * If playback ends while stalled after it had started, the open stall interval is closed
     * first, so stallDuration includes it.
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

        // Sampling stops before the summary is built, so no tick can change the totals afterwards.
        getResumeBufferMs();

        if (player != null)
            player.stop();

        // A session that never reached the ready state reports a null summary instead of
        // statistics.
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
    public void a(c.c.a.a.q format) {
        videoBitrate = format.e3;

        long time = System.currentTimeMillis();
        recordEvent(VideoEvent.VIDEO_TRACK_CHANGE, time);

        if (player.Y() != null &&
                playbackStats.getTitle() == null) {
            playbackStats.setTitle(PlaybackUtils.aspectRatioLabel(player.Y().n3, player.Y().o3));
        }
        if (listener != null) {
            listener.onSpeedChanged(format.n3 + "x" + format.o3 + ((int) format.p3 != -1 ? ("@" + (int) format.p3) : "") + " " +
                                    format.i3.substring(format.i3.indexOf("/") + 1));
        }
        if (primaryFormat != null &&
                media instanceof PlainMediaItem &&
                playbackStats.getPath() == null) {
            playbackStats.setPath(format.n3 + "x" + format.o3);
        }
    }

    @Override
    public void a(int droppedFrames, long elapsedMs) {
        // loadedBytes keeps a running total of every count passed here, and the listener receives
        // the new total.
        if (listener != null)
            listener.onIndexChanged(loadedBytes += droppedFrames);
    }

    @Override
    public void a(boolean isLoading) {
        long time = System.currentTimeMillis();
        // Each load that begins before playback starts resets prebufferStartTime, so the latest
        // one is used for start-up delay.
        if (isLoading) {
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
    public void a(boolean playWhenReady, int state) {
        long time = System.currentTimeMillis();
        // playerState still holds the previous state in these branches, because it is only updated
        // at the end.
        if (state == 4) {
            onPlaybackEnd(time, false);
            if (listener != null)
                listener.onStopped();
        }
        else if (state == 2) {
            stallStartTime = time;
            // The first buffering state is start-up, not a rebuffer. Only later entries into state
            // 2 are counted.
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

            if (player.Y() != null)
                playbackStats.setTitle(PlaybackUtils.aspectRatioLabel(player.Y().n3, player.Y().o3));
        }
        this.playerState = state;
    }

    @Override
    public void a(c.c.a.a.k error) {
        long time = System.currentTimeMillis();
        recordEvent(VideoEvent.ERROR, time);
        // Closes an open stall interval in the same way onPlaybackEnd does, before the error
        // summary is built.
        if (this.playerState == 2 && playbackStarted) {
            long stallDelta = time - stallStartTime;
            stallDuration += stallDelta;
        }
        endTime = time;
        createSession();
        if (listener != null) {
            listener.onTrackSelected(playbackStats);
            listener.onError(error);
        }
    }

    @Override
    public void a(int throughput, long bytes, long avg) {
        if (avg > peakBitrate)
            peakBitrate = avg;
        // Each bitrate is weighted by the throughput value of the following call. The first call
        // only seeds previousBitrate.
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
    public void a(int windowIndex, @androidx.annotation.i0 h0.a_2 mediaPeriodId, i0.b_2 loadEventInfo,
                  i0.c_2 mediaLoadData) {
        // Bytes loaded before playback start are counted separately as start-up data.
        // bytesDownloaded counts every load.
        if (!playbackStarted)
            bytesLoaded += loadEventInfo.f;
        bytesDownloaded += loadEventInfo.f;
        reportHost(loadEventInfo.a.a.toString());
    }

    @Override
    public void a(int windowIndex, @androidx.annotation.i0 h0.a_2 mediaPeriodId,
                  i0.b_2 loadEventInfo, i0.c_2 mediaLoadData,
                  IOException error, boolean wasCanceled) {
        // Only canceled loads are reported. Other load errors are left to the player's own error
        // path.
        if (wasCanceled)
          reportError(error);
    }

    @Override
    public void a(IOException error) {
        reportError(error);
    }

    @Override
    public void onThroughput(String protocol, long time) {
        // Protocols seen before prebuffering starts are ignored. The first one after that is
        // stored silently, and only later differences are logged as changes.
        if (!protocol.equals(transportProtocol) && prebufferStartTime > 0) {
            transportProtocol = protocol;
            if (protocolReported) {
                recordEvent(VideoEvent.TRANSPORT_PROTOCOL_CHANGE, time);
                Log.w("Transport Procotol", protocol);
            }
            protocolReported = true;
        }
    }

    /**
     * Type codes 0 to 3 each select a source factory, and any other code throws. Every source
     * reports its events back to this monitor.
     */
    private h0 createMediaSource(Uri uri, int type, boolean isLive) {
        c.c.a.a.a1.n.a_2 dataSourceFactory = PlayerDataSources.createDataSourceFactory(context, true,
                bandwidthMeter, isLive, this, uri);
        h0 mediaSource;
        switch (type) {
            case 0:
                mediaSource = new c.c.a.a.x0.y0.g_2.d_2(dataSourceFactory)
                        .a(new BandwidthErrorPolicy(player))
                        .a(uri);
                break;
            case 1:
                mediaSource = new c.c.a.a.x0.a1.g_2.b_2(dataSourceFactory)
                        .a(new BandwidthErrorPolicy(player))
                        .a(uri);
                break;
            case 2:
                mediaSource = new c.c.a.a.x0.z0.m.b_2(dataSourceFactory)
                        .a(new BandwidthErrorPolicy(player))
                        .a(uri);
                break;
            case 3:
                mediaSource = new d0.d_2(dataSourceFactory)
                        .a(new BandwidthErrorPolicy(player))
                        .a(new c.c.a.a.s0.e_2())
                        .a(uri);
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
        mediaSource.a(new Handler(), this);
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
        // Playback time here is wall time since playback start minus stalls, e.g. 50000 - 10000 -
        // 5000 = 35000. It is clamped to the range 0 to duration where a duration applies, and
        // forced to 0 before playback starts.
        long currentTime = time - playbackStartTime - stallDuration;
        if (player != null) {
            currentTime = player.r() ? currentTime : player.Q();
            long duration = player.r() ? 0 : player.I();
            if (duration < 0) duration = 0;
            if (!player.r() && currentTime > duration) {
                currentTime = duration;
            } else if (currentTime < 0) {
                currentTime = 0;
            }
            if (playbackStartTime == 0) {
                currentTime = 0L;
            }

            EnvironmentReading data = locationService.getLocationData();
            RadioInfo radioInfo = locationService.getRadioData();

            VideoEventLogBuilder eventBuilder = new VideoEventLogBuilder()
                    .setEvent(event)
                    .setCurrentPlaybackTime(currentTime)
                    .setCurrentPlaybackPercentage(duration > 0 ? (float) (currentTime * 100L) / duration : 0)
                    .setAltitude(data != null ? data.getLocation().getAltitude() : 0D)
                    .setLatitude(data != null ? data.getLocation().getLatitude() : 0D)
                    .setLongitude(data != null ? data.getLocation().getLongitude() : 0D)
                    .setQuality(player.Y() != null ? PlaybackUtils.minResolution(player.Y().n3, player.Y().o3) :
                            context.getString(R.string.not_available))
                    // This value is in bits/s, saved in kb'ps
                    .setBitrate(player.Y() != null ? (player.Y().e3 / 1024) : -1)
                    .setTransportProtocol(transportProtocol == null ?
                            context.getString(R.string.not_available) : transportProtocol)
                    .setTimestamp(time)
                    .setVideoBitrate(this.videoBitrate)
                    .setAudioBitrate(this.audioBitrate);
            VideoEventLog videoEventLog = eventBuilder.build();
            videoEventLog.setLocationData(data);
            videoEventLog.addRadio(radioInfo);
            playbackStats.getFormats().add(videoEventLog);

            // The key is the smaller dimension and the value the larger, so 1920x1080 is stored as
            // 1080 to 1920. A later format with the same smaller side overwrites the entry.
            if (player.Y() != null)
                resolutionHistory.put(Math.min(player.Y().n3, player.Y().o3), Math.max(player.Y().n3, player.Y().o3));
        }
    }

    @Override
    public void a() {
    }

    @Override
    public void a(int reason) {
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void a(int windowIndex, h0.a_2 mediaPeriodId) {
    }

    @Override
    public void a(int windowIndex, h0.a_2 mediaPeriodId, i0.c_2 mediaLoadData) {
    }

    @Override
    public void a(Surface surface) {
    }

    @Override
    public void a(a0 playbackParameters) {
    }

    @Override
    public void a(c.c.a.a.p0.d_2 counters) {
    }

    @Override
    public void a(c.c.a.a.u0.a_2 metadata) {
    }

    @Override
    public void a(u0 trackGroups, c.c.a.a.z0.h_2 trackSelections) {
    }

    @Override
    public void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onVideosLoaded(ArrayList videoList) {
    }

    @Override
    public void b(int repeatMode) {
    }

    @Override
    public void b(int audioSessionId, long bufferSize, long bufferSizeMs) {
    }

    @Override
    public void b(int windowIndex, h0.a_2 mediaPeriodId) {
    }

    @Override
    public void b(int windowIndex, @androidx.annotation.i0 h0.a_2 mediaPeriodId, i0.b_2 loadEventInfo,
                  i0.c_2 mediaLoadData) {
    }

    @Override
    public void b(int windowIndex, @androidx.annotation.i0 h0.a_2 mediaPeriodId, i0.c_2 mediaLoadData) {
    }

    @Override
    public void b(c.c.a.a.p0.d_2 counters) {
    }

    @Override
    public void b(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void b(boolean shuffleModeEnabled) {
    }

    @Override
    public void c(int audioSessionId) {
    }

    @Override
    public void c(int windowIndex, h0.a_2 mediaPeriodId) {
    }

    @Override
    public void c(int windowIndex, @androidx.annotation.i0 h0.a_2 mediaPeriodId, i0.b_2 loadEventInfo,
                  i0.c_2 mediaLoadData) {
    }

    @Override
    public void c(c.c.a.a.p0.d_2 counters) {
    }

    @Override
    public void d(c.c.a.a.p0.d_2 counters) {
    }

    // Samples the buffered amount ahead of playback every 200 ms.
    class ProgressUpdater implements Runnable {

        @Override
        public void run() {
            // Raw difference between the two player readings, in the same units, kept as the
            // latest sample.
            long time = (player.B() - player.Q());
            long currentTime = System.currentTimeMillis();
            long delta = currentTime - lastUpdateTime;
            // Time-weighted sum of the samples. Each interval is weighted by the sample taken at
            // its start, e.g. 4000 over 200 ms adds 800000.
            if (lastPosition != null && lastPosition >= 0 && player.B() < player.I()) {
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
            long progress = player.B() - player.Q();
            boolean buffering = playerState == 2;

            if (listener != null) {
                // A reading of 100 resets the listener's progress display to 0.
                if (player.i() == 100)
                    listener.onProgress(0);
                listener.onSample(buffering, position - loadStartTime, progress);
            }

            // Reschedules itself, so sampling continues until the callbacks are removed.
            handler.postDelayed(this, 200L);
        }

    }

}
