/*
 * createDataSourceFactory is the entry point. It drops the bandwidth meter unless asked to use it,
 * builds a network factory, and wraps that factory in a DefaultDataSourceFactory;
 * buildDataSourceFactory has already wrapped it once with the same meter. On the Cronet path, one
 * QUIC-enabled engine serves every TimedCronetDataSource the factory creates, and QUIC hints are
 * first added for hosts listed in a local file when the URI points at one. On the other path, each
 * data source is a TimedHttpDataSource.
 */
package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.chromium.net.CronetEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds data source factories over Cronet or plain HTTP, with optional throughput reporting.
 */
public class PlayerDataSources {

    public static DataSource.Factory createDataSourceFactory(Context context, boolean useBandwidthMeter, DefaultBandwidthMeter bandwidthMeter, boolean useCronet, ThroughputListener listener, Uri uri) {
        // When useBandwidthMeter is false, the meter passed in is ignored and both wrappers get
        // null.
        DefaultBandwidthMeter bandwidthMeterIfUsed = useBandwidthMeter ? bandwidthMeter : null;
        DataSource.Factory httpDataSourceFactory = buildDataSourceFactory(context, bandwidthMeterIfUsed, useCronet, listener, uri);
        return new DefaultDataSourceFactory(context, bandwidthMeterIfUsed, httpDataSourceFactory);
    }

    private static DataSource.Factory buildDataSourceFactory(Context context, DefaultBandwidthMeter listener, boolean useCronet, ThroughputListener throughputListener, Uri uri) {
        DataSource.Factory dataSourceFactory = null;
        if (useCronet) {
           CronetEngine.Builder cronetEngineBuilder =
                   new CronetEngine.Builder(context).enableQuic(true);
           if(uri != null && uri.toString().startsWith("file:///")) {
               /**
                * If using Youtube streams.
                */
               try {
                   BufferedReader reader = new BufferedReader(new FileReader(new File(uri.getPath())));
                   // The set removes duplicate hosts, so each host gets a single hint.
                   HashSet<String> servers = new HashSet<String>();
                   String line;
                   Pattern p = Pattern.compile("https://((?:.+?).googlevideo.com)");
                   while((line = reader.readLine()) != null) {
                       Matcher m = p.matcher(line);
                       while(m.find()) {
                           servers.add(m.group(1));
                       }
                   }
                   if(!servers.isEmpty()) {
                       for (String s : servers) {
                           // Each hint declares QUIC support for the host on port 443.
                           cronetEngineBuilder.addQuicHint(s, 443, 443);
                       }
                   }
               } catch (Exception e) {

               }
           }

            // Built once per call, with any hints already added, and shared by every data source
            // this factory later creates. A failed file read leaves only the hints added before
            // the failure.
            CronetEngine engine = cronetEngineBuilder.build();
            /**
             * The factory creates a new data source instance on each call.
             */
            final DataSource.Factory provider = () -> new TimedCronetDataSource(engine, throughputListener);
            dataSourceFactory = provider;

        } else {
            // The user agent comes from Util.getUserAgent with the given application name, and the
            // null predicate sets no content-type filter.
            final DataSource.Factory provider = () -> new TimedHttpDataSource(Util.getUserAgent(context, "ExoPlayerDemo"), null,
                    throughputListener);
            dataSourceFactory = provider;
        }
        return new DefaultDataSourceFactory(context, listener, dataSourceFactory);
    }
}
