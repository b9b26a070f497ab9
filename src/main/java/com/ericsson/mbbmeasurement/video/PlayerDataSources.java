package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.net.Uri;

import c.c.a.a.b1.m0;

import f.d0;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds data source factories over Cronet or OkHttp, with optional throughput reporting.
 */
public class PlayerDataSources {

    public static c.c.a.a.a1.n.a_2 createDataSourceFactory(Context context, boolean useBandwidthMeter, c.c.a.a.a1.s bandwidthMeter, boolean useCronet, ThroughputListener listener, Uri uri) {
        // When disabled, the meter is dropped for both factory layers.
        c.c.a.a.a1.s bandwidthMeterIfUsed = useBandwidthMeter ? bandwidthMeter : null;
        c.c.a.a.a1.n.a_2 httpDataSourceFactory = buildDataSourceFactory(context, bandwidthMeterIfUsed, useCronet, listener, uri);
        return new c.c.a.a.a1.u(context, bandwidthMeterIfUsed, httpDataSourceFactory);
    }

    private static c.c.a.a.a1.n.a_2 buildDataSourceFactory(Context context, c.c.a.a.a1.s listener, boolean useCronet, ThroughputListener throughputListener, Uri uri) {
        c.c.a.a.a1.n.a_2 dataSourceFactory = null;
        if (useCronet) {
           org.chromium.net.h_2.a_2 cronetEngineBuilder =
                   new org.chromium.net.h_2.a_2(context).d(true);
           // For a local manifest file, every googlevideo host in it is registered for QUIC on
           // port 443 before the engine is built.
           if(uri != null && uri.toString().startsWith("file:///")) {
               /**
                * If using Youtube streams.
                */
               try {
                   BufferedReader reader = new BufferedReader(new FileReader(new File(uri.getPath())));
                   HashSet<String> servers = new HashSet<String>();
                   String line;
                   // Group 1 keeps only the host, without the scheme.
                   Pattern p = Pattern.compile("https://((?:.+?).googlevideo.com)");
                   while((line = reader.readLine()) != null) {
                       Matcher m = p.matcher(line);
                       while(m.find()) {
                           servers.add(m.group(1));
                       }
                   }
                   if(!servers.isEmpty()) {
                       for (String s : servers) {
                           cronetEngineBuilder.a(s, 443, 443);
                       }
                   }
               } catch (Exception e) {

               }
           }

            org.chromium.net.h_2 engine = cronetEngineBuilder.a();
            /**
             * The factory creates a new data source instance on each call.
             */
            final c.c.a.a.a1.n.a_2 provider = () -> new TimedCronetDataSource(engine, throughputListener);
            dataSourceFactory = provider;

        } else {
            final c.c.a.a.a1.n.a_2 provider = () -> new TimedHttpDataSource(new d0(), m0.c(context, "ExoPlayerDemo"), null,
                    throughputListener);
            dataSourceFactory = provider;
        }
        // The result wraps the HTTP factory again, so the public method nests it twice.
        return new c.c.a.a.a1.u(context, listener, dataSourceFactory);
    }
}
