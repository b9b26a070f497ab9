/*
 * Callback that receives a transport label and the millisecond time a data source opened.
 */
package com.ericsson.mbbmeasurement.video;

public interface ThroughputListener {

    void onThroughput(String protocol, long startTime);
}
