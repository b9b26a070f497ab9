/*
 * Turns an ExoPlayer Format into a short comma-separated label, and builds media sources for
 * playback. describeFormat chooses a field order from the sample MIME type. Each small formatter
 * returns an empty string when its field is missing, and joinNonEmpty skips empty parts so no
 * stray commas appear. createDataSource takes a data source factory from PlayerDataSources and
 * wraps it in the media source type chosen by an integer code, giving each one its own
 * BandwidthErrorPolicy.
 */
package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Locale;

public final class FormatDescriber {

    /**
     * Do nothing. This is utility class.
     */
    private FormatDescriber() {
    }

    private static String formatChannels(Format format) {
        // Either value at -1 drops the whole pair, so a half-known value such as 2ch, -1Hz is
        // never printed.
        if (format.channelCount == -1 || format.sampleRate == -1) {
            return "";
        }

        return format.channelCount + "ch, " + format.sampleRate + "Hz";
    }

    private static String formatBitrate(Format format) {
        // A bitrate of -1 means none is known, so nothing is shown.
        if (format.bitrate == -1) {
            return "";
        }

        // Locale.US keeps the decimal separator a dot; 2 500 000 bit/s gives 2.50Mbit.
        return String.format(Locale.US, "%.2fMbit", format.bitrate / 1000000.0f);
    }

    private static String formatContainerSubtype(Format format) {
        if (format.containerMimeType == null) {
            return "";
        }

        // Keeps everything after the first slash, so video/mp4 gives mp4. A type with no slash
        // comes back whole, because indexOf gives -1 and the substring starts at 0.
        return format.containerMimeType.substring(format.containerMimeType.indexOf("/") + 1);
    }

    private static String formatLanguage(Format format) {
        // Both an empty language and the ISO 639 code und (undetermined) count as no language.
        if (TextUtils.isEmpty(format.language) || "und".equals(format.language)) {
            return "";
        }

        return format.language;
    }

    private static String formatResolution(Format format) {
        // If either dimension is -1, the resolution is left out rather than printed half-known.
        if (format.width == -1 || format.height == -1) {
            return "";
        }

        return format.width + "x" + format.height;
    }

    private static String formatSampleSubtype(Format format) {
        if (format.sampleMimeType == null) {
            return "";
        }

        return format.sampleMimeType.substring(format.sampleMimeType.indexOf("/") + 1);
    }

    private static String formatId(Format format) {
        if (format.id == null) {
            return "";
        }

        return "id:" + format.id;
    }

    public static String describeFormat(Format format) {
        String result;

        // Example: 1920x1080 at 2 500 000 bit/s, container video/mp4 and sample video/avc gives
        // 1920x1080, 2.50Mbit, mp4, avc.
        if(MimeTypes.isVideo(format.sampleMimeType)) {
            //video

            String resolutionString = formatResolution(format);

            result = joinNonEmpty(resolutionString, formatBitrate(format));
            result = joinNonEmpty(result, formatContainerSubtype(format));
            result = joinNonEmpty(result, formatSampleSubtype(format));
        } else if(MimeTypes.isAudio(format.sampleMimeType)) {
            //audio
            String languageString = formatLanguage(format);

            // Audio puts language and then channels first, so an English stereo track begins en,
            // 2ch, 48000Hz.
            result = joinNonEmpty(languageString, formatChannels(format));
            result = joinNonEmpty(result, formatBitrate(format));
            result = joinNonEmpty(result, formatContainerSubtype(format));
            result = joinNonEmpty(result, formatSampleSubtype(format));
        } else {
            //text
            String languageString = formatLanguage(format);

            // Anything that is neither video nor audio comes here, text tracks included, and has
            // no resolution or channel part.
            result = joinNonEmpty(languageString, formatBitrate(format));
            result = joinNonEmpty(result, formatContainerSubtype(format));
            result = joinNonEmpty(result, formatSampleSubtype(format));
        }

        // When every part is empty, the label is unknown rather than an empty string.
        if(result.length() == 0) {
            result = "unknown";
        }

        return result;
    }

    /**
     * If both inputs are empty the result is empty, so chains that start from an empty first part
     * still work. Inputs must be non-null, which every formatter here ensures.
     */
    private static String joinNonEmpty(String str1, String str2) {
        if(str1.length() == 0) {
            return str2;
        } else if(str2.length() == 0) {
            return str1;
        } else {
            return str1 + ", " + str2;
        }
    }

    /**
     * Builds the media source for the given content type.
     */
    static MediaSource createDataSource(Context context, SimpleExoPlayer bandwidthMeter, Uri uri, int type, boolean useCronet) {
        // Built without a bandwidth meter or a throughput listener, so these media sources report
        // no throughput.
        DataSource.Factory dataSourceFactory = PlayerDataSources.createDataSourceFactory(context, false, null, useCronet, null, uri);
        MediaSource mediaSource;
        // Codes: 0 is DASH, 1 SmoothStreaming, 2 HLS and 3 progressive; any other value throws
        // IllegalStateException.
        switch (type) {
            case 0:
                mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(new BandwidthErrorPolicy(bandwidthMeter))
                        .createMediaSource(uri);
                break;
            case 1:
                mediaSource = new SsMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(new BandwidthErrorPolicy(bandwidthMeter))
                        .createMediaSource(uri);
                break;
            case 2:
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(new BandwidthErrorPolicy(bandwidthMeter))
                        .createMediaSource(uri);
                break;
            case 3:
                // Progressive media has no manifest, so DefaultExtractorsFactory detects the
                // container from the data itself.
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(new BandwidthErrorPolicy(bandwidthMeter))
                        .setExtractorsFactory(new DefaultExtractorsFactory())
                        .createMediaSource(uri);
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
        return mediaSource;
    }

}
