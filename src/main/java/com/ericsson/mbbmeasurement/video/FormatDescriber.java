package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import c.c.a.a.b1.u;
import c.c.a.a.k0;
import c.c.a.a.q;
import c.c.a.a.x0.d0;
import c.c.a.a.x0.h0;

import java.util.Locale;

/**
 * Builds short readable descriptions of media formats.
 */
public final class FormatDescriber {

    /**
     * Do nothing. This is utility class.
     */
    private FormatDescriber() {
    }

    private static String formatChannels(q format) {
        // -1 marks an unknown value; both parts must be known or the field is left out.
        if (format.v3 == -1 || format.w3 == -1) {
            return "";
        }

        return format.v3 + "ch, " + format.w3 + "Hz";
    }

    private static String formatBitrate(q format) {
        if (format.e3 == -1) {
            return "";
        }

        // Locale.US keeps the decimal point a dot; 2500000 gives "2.50Mbit".
        return String.format(Locale.US, "%.2fMbit", format.e3 / 1000000.0f);
    }

    private static String formatContainerSubtype(q format) {
        if (format.h3 == null) {
            return "";
        }

        // Keeps the part after the slash; with no slash indexOf is -1 and the whole string is
        // kept.
        return format.h3.substring(format.h3.indexOf("/") + 1);
    }

    private static String formatLanguage(q format) {
        // "und" is the undetermined language tag and is hidden like an empty one.
        if (TextUtils.isEmpty(format.B3) || "und".equals(format.B3)) {
            return "";
        }

        return format.B3;
    }

    private static String formatResolution(q format) {
        if (format.n3 == -1 || format.o3 == -1) {
            return "";
        }

        return format.n3 + "x" + format.o3;
    }

    private static String formatSampleSubtype(q format) {
        if (format.i3 == null) {
            return "";
        }

        return format.i3.substring(format.i3.indexOf("/") + 1);
    }

    private static String formatId(q format) {
        if (format.c3 == null) {
            return "";
        }

        return "id:" + format.c3;
    }

    public static String describeFormat(q format) {
        String result;

        if(u.m(format.i3)) {
            //video

            String resolutionString = formatResolution(format);

            result = joinNonEmpty(resolutionString, formatBitrate(format));
            result = joinNonEmpty(result, formatContainerSubtype(format));
            result = joinNonEmpty(result, formatSampleSubtype(format));
        } else if(u.k(format.i3)) {
            //audio
            String languageString = formatLanguage(format);

            result = joinNonEmpty(languageString, formatChannels(format));
            result = joinNonEmpty(result, formatBitrate(format));
            result = joinNonEmpty(result, formatContainerSubtype(format));
            result = joinNonEmpty(result, formatSampleSubtype(format));
        } else {
            //text
            String languageString = formatLanguage(format);

            result = joinNonEmpty(languageString, formatBitrate(format));
            result = joinNonEmpty(result, formatContainerSubtype(format));
            result = joinNonEmpty(result, formatSampleSubtype(format));
        }

        // When every field is unknown the result is "unknown" rather than an empty string.
        if(result.length() == 0) {
            result = "unknown";
        }

        return result;
    }

    /**
     * Joins with ", " and skips empty sides so no stray separators appear.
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
    static h0 createDataSource(Context context, k0 bandwidthMeter, Uri uri, int type, boolean useCronet) {
        // Uses neither a bandwidth meter nor a throughput listener.
        c.c.a.a.a1.n.a_2 dataSourceFactory = PlayerDataSources.createDataSourceFactory(context, false, null, useCronet, null, uri);
        h0 mediaSource;
        // Type picks the source kind; anything outside 0 to 3 throws.
        switch (type) {
            case 0:
                mediaSource = new c.c.a.a.x0.y0.g_2.d_2(dataSourceFactory)
                        .a(new BandwidthErrorPolicy(bandwidthMeter))
                        .a(uri);
                break;
            case 1:
                mediaSource = new c.c.a.a.x0.a1.g_2.b_2(dataSourceFactory)
                        .a(new BandwidthErrorPolicy(bandwidthMeter))
                        .a(uri);
                break;
            case 2:
                mediaSource = new c.c.a.a.x0.z0.m.b_2(dataSourceFactory)
                        .a(new BandwidthErrorPolicy(bandwidthMeter))
                        .a(uri);
                break;
            case 3:
                mediaSource = new d0.d_2(dataSourceFactory)
                        .a(new BandwidthErrorPolicy(bandwidthMeter))
                        .a(new c.c.a.a.s0.e_2())
                        .a(uri);
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
        return mediaSource;
    }

}
