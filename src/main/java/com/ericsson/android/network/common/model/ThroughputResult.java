/*
 * Accumulates the outcome of one throughput test: bytes and timing from reads become a
 * bytes-per-second rate, a peak rate, and lists of throughput and latency samples, alongside radio
 * samples and descriptive fields. There are two recording paths. recordSample tracks one stream
 * against startTime and the last timestamp. recordInterval tracks per-index intervals that
 * initIntervals must size first, and it can run on IntervalRecorder threads, which is why it is
 * synchronized. Both paths share the throughput, current, peak and sample fields, and each takes a
 * sample once 0.2 s of time, counted in nanoseconds, has built up.
 */
package com.ericsson.android.network.common.model;

import android.content.Context;
import android.location.Location;
import android.telephony.SignalStrength;

import app.activation.ListParser;
import app.activation.PortFormatter;
import app.telephony.model.CellInfoBase;
import net.lanberio.util.RadioUtils;
import net.lanberio.radio.RadioInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represent the full picture of a throughput test execution.
 */
public class ThroughputResult extends BaseMeasurement {
	private String networkOperator;
	private int pci;
	private String cellInfo;
	/**
	 * The six per-interval lists run in parallel, indexed by interval number. initIntervals fills
	 * each with zeros, and every index passed to recordInterval, setIntervalBase or
	 * resetIntervalStart must be below that count.
	 */
	private LinkedList<Long> timestamps;
	private LinkedList<Long> intervalDurations;
	/**
	 * A zero start means the interval has had no read yet, so its entry in intervalBases is used
	 * as the start instead.
	 */
	private LinkedList<Long> intervalStarts;
	private LinkedList<Long> intervalBases;
	private LinkedList<Long> intervalBytes;
	private LinkedList<Long> intervalTimes;
	protected ArrayList<RadioInfo> radioSamples;
	private String technology;
	private ArrayList<Float> throughputSamples;
	private long totalBytes;
	private long elapsedTime;
	private float throughput;
	private long baseTime = 0;
	private long lastTime = 0;
	/**
	 * Time gathered on the recordSample path since the last sample was taken; reset to zero once
	 * it reaches the 0.2 s threshold.
	 */
	private long pendingElapsed = 0;
	private String url;
	private int type;
	private ArrayList<Long> latencySamples;
	private long startTime;
	private long endTime;
	private String campaignId;
	private int segmentCount;
	private long deviceTimestamp;
	private ArrayList<Long> latencies;
	private float currentThroughput;
	private float peakThroughput;
	private int cellId;
	private boolean finished;
	private long lastTimestamp;
	private long totalDuration;
	private String serverHost;
	private String clientAddress;

	private ArrayList<Location> locations;

	/**
	 * The argument is stored only as the test type; TestSession creates one instance for each of
	 * 1, 0, 2, 3 and 4.
	 */
	public ThroughputResult(int seconds) {
		type = seconds;
		timestamps = new LinkedList<Long>();
		intervalDurations = new LinkedList<Long>();
		intervalStarts = new LinkedList<Long>();
		intervalBases = new LinkedList<>();
		intervalBytes = new LinkedList<>();
		intervalTimes = new LinkedList<>();
		throughputSamples = new ArrayList<Float>();
		latencySamples = new ArrayList<>();
		locations = new ArrayList<>();
		radioSamples = new ArrayList<>();
	}

	/**
	 * Collections.max throws NoSuchElementException on an empty list, so initIntervals must have
	 * run with a positive count.
	 */
	private long maxIntervalDuration() {
		return Collections.max(intervalDurations);
	}

	/**
	 * Computes a new throughput rating based on the current total bytes
	 * transferred.
	 */
	private void updateThroughput() {
		// Bytes divided by elapsed nanoseconds scaled to seconds gives bytes per second: 500,000
		// bytes over 100,000,000 ns is 0.1 s, so 5,000,000 bytes/s.
		Double rate = ((1.0F) * totalBytes) / ((elapsedTime * 1.0) / Math.pow(10, 9));
		throughput = rate.floatValue();
	}

	/**
	 * Computes a new throughput rating based on the current interval bytes
	 * transferred.
	 */
	private void updateIntervalThroughput() {
		long totalIntervalBytes = 0;
		for (int i = 0; i < intervalBytes.size(); i++) {
			Long val = intervalBytes.get(i);
			totalIntervalBytes += val;
		}
		
		// Divides the bytes of all intervals by the longest accumulated interval time rather than
		// the sum of times. For example, 1,000,000 and 500,000 bytes with times of 0.5e9 and 1e9
		// ns give 1,500,000 bytes/s.
		Double div = ((1.0F) * totalIntervalBytes) / (Double.valueOf((double) Collections.max(intervalTimes)) / Math.pow(10, 9));
		throughput = div.floatValue();
	}

	/**
	 * Integer mean that truncates, so [3, 4] gives 3; a null or empty list yields -1.
	 */
	public static long averageOf(ArrayList<Long> values) {
		if(null==values||values.isEmpty()) {
			return -1;
		} else {
			long total = 0;
			for(int i=0;i<values.size();i++) {
				total += values.get(i);
			}
			return (total / values.size());
		}
	}

	public int getSegmentCount() {
		return segmentCount;
	}

	public int getCellId() {
		return cellId;
	}

	public String getNetworkOperator() {
		return networkOperator;
	}

	public int getPci() {
		return pci;
	}

	public ArrayList<Long> getLatencies() {
		return latencies;
	}

	public String getCellInfo() {
		return cellInfo;
	}
	
	/**
	 * Retrieves only the host name of the URL string.
	 * 
	 * @return the host name without the protocol
	 */
	public String getHostName() {
		Pattern pattern = Pattern
				.compile("(^(http|https|ftp|udp)?://)([^:^/]*)(:\\d*)?(.*)?");
		Matcher matcher = pattern.matcher(url);
		if (!matcher.find()) {
			return url;
		}
		String hostName = matcher.group(3);
		return hostName;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTechnology(String technology) {
		this.technology = technology;
	}

	@Override
	public void setTestCampaignId(String id) {
		this.campaignId = id;
	}

	public ArrayList<Float> getThroughputSamples() {
		return throughputSamples;
	}

	public ArrayList<Long> getLatencySamples() {
		return latencySamples;
	}

	/**
	 * Records current radio data for the given timestamp.
	 */
	@Override
	public void update(long timestamp, Context context, CellInfoBase cellInfo, SignalStrength strength) {
		// Unlike the inherited version, radio data go into radioSamples, which getRadios returns
		// here.
		RadioInfo info = RadioUtils.collectRadioInfo(context, cellInfo, timestamp);
		radioSamples .add(info);
	}

	public long getBaseTime() {
		return baseTime;
	}

	public int getType() {
		return type;
	}

	/**
	 * Sums the interval bytes and falls back to totalBytes when that sum is zero, so the
	 * recordSample path's total counts when no interval bytes have been recorded.
	 */
	public float getByteCount() {
		float bps = 0;
		if(null!=intervalBytes&&intervalBytes.size() > 0) {
			for (int i = 0; i < intervalBytes.size(); i++) {
				bps += intervalBytes.get(i);
			}
		}
		if(!(bps > 0)) {
			bps = (float) totalBytes;
		}

		return bps;
	}

	/**
	 * Throws NoSuchElementException before initIntervals has added entries.
	 */
	public long getMaxIntervalTime() {
		return Collections.max(intervalTimes);
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public void setThroughput(float throughput) {
		this.throughput = throughput;
	}

	public void addDuration(long millis) {
		totalDuration += millis;
	}

	public void setLatencySamples(ArrayList<Long> latencySamples) {
		try {
			this.latencySamples = latencySamples;
		} catch(ArrayIndexOutOfBoundsException e) {
		}
	}

	public void setBaseTime(long baseTime) {
		// lastTime moves along with the base, so getLastTime starts at the base.
		this.baseTime = baseTime;
		this.lastTime = baseTime;
	}

	/**
	 * Retrieves only the protocol part of the URL string.
	 * 
	 * @return the protocol name, or udp when the URL has none
	 */
	public String getProtocol() {
		Pattern pattern = Pattern.compile("(^(http|https|ftp)?://)([^:^/]*)(:\\d*)?(.*)?");
		Matcher matcher = pattern.matcher(url);
		String protocol = "udp";
		if (matcher.find()) {
			protocol = matcher.group(1).replace("://", "");
		}
		return protocol;
	}

	@Override
	public ArrayList<RadioInfo> getRadios() {
		return radioSamples;
	}

	public long getLastTimestamp() {
		return lastTimestamp;
	}

	private void updatePeakThroughput(float throughput) {
		peakThroughput = Math.max(peakThroughput, throughput);
	}

	public void addLatencySample(long value) {
		try {
			latencySamples.add(value);
		} catch(ArrayIndexOutOfBoundsException e) {
		}
	}

	public void setPeakThroughput(float peakThroughput) {
		this.peakThroughput = peakThroughput;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void resetIntervalStart(int i) {
		// Zeroing the start makes the next read of this interval measure from its base again.
		intervalStarts.set(i, Long.valueOf(0));
	}

	public double getThroughput() {
		return throughput;
	}

	public float getCurrentThroughput() {
		return currentThroughput;
	}

	public void setType(int type) {
		this.type = type;
	}

	private void updateIntervalDuration(long timestamp, int index) {
		// Adds the time since the interval's last read, or since its base on the first read. With
		// base 1000 and reads at 1500 and then 1800, this adds 500 and then 300.
		Long start = intervalStarts.get(index);
		if(start==0) {
			start = intervalBases.get(index);
		}
		Long diff = timestamp - start;
		Long newDiff = intervalDurations.get(index) + diff;
		intervalDurations.set(index, newDiff);
	}

	public void updateElapsedTime(long lastTimestamp) {
		// Only acts once a last timestamp is set, and then replaces elapsedTime with last
		// timestamp minus startTime minus the argument; last 5000, start 1000 and argument 500
		// give 3500.
		if(getLastTimestamp()!=0) {
			
			Long startBase = getLastTimestamp();
			Long diff = startBase - startTime;
			diff = diff - lastTimestamp;
			elapsedTime = diff;
		}
	}

	public void setThroughputSamples(ArrayList<Float> throughputSamples) {
		try {
			this.throughputSamples = throughputSamples;
		} catch(ArrayIndexOutOfBoundsException e) {
		}
	}

	public void setCellId(int cellId) {
		this.cellId = cellId;
	}

	public void setClientAddress(String localAddress) {
		this.clientAddress = localAddress;
	}

	/**
	 * Prepares the current transfer speed rating for display.
	 * 
	 * @return formatted string to display to the user
	 */
	public String getFormattedThroughput() {
		// Rounds the current throughput, not the overall one, with ListParser and then formats it.
		return ListParser.formatValue(ListParser.roundValue((double) getCurrentThroughput()));
	}

	public void setNetworkOperator(String networkOperator) {
		this.networkOperator = networkOperator;
	}

	public void setCellInfo(String cellInfo) {
		this.cellInfo = cellInfo;
	}

	public float getRoundedThroughput() {
		return ListParser.roundValue((double) getCurrentThroughput());
	}

	public void setPci(int pci) {
		this.pci = pci;
	}

	public void setIntervalBase(long base, int index) {
		this.intervalBases.set(index, base);
	}

	/**
	 * Records a data transfer sample for a given interval on a background
	 * thread.
	 * 
	 * @param bytes
	 *            bytes read from the interval
	 * @param index
	 *            the index number of the current interval
	 */
	public void recordIntervalAsync(long timestamp, long duration, long bytes, int index) {
		// Each call starts a new thread, so several calls may reach recordInterval in any order.
		IntervalRecorder recorder = new IntervalRecorder(timestamp, duration, bytes, index);
		recorder.start();
	}

	/**
	 * Synchronized so concurrent IntervalRecorder threads do not interleave their updates to the
	 * interval lists and rate fields.
	 */
	public synchronized void recordInterval(long timestamp, long bytes, int index) {

		updateIntervalDuration(timestamp, index);
		
		Long totalIntervalBytes = intervalBytes.get(index);
		totalIntervalBytes = totalIntervalBytes + bytes;
		intervalBytes.set(index, totalIntervalBytes);
		
		// Interval time is cumulative and is not reset here, so the rate computed below covers the
		// whole test so far.
		Long totalIntervalTime = intervalTimes.get(index);
				
		Long start = intervalStarts.get(index);
		if(start==0) {
			start = intervalBases.get(index);
		}
		totalIntervalTime = totalIntervalTime + (timestamp - start);
		intervalTimes.set(index, totalIntervalTime);
		// The timestamp is kept as the interval's start, which takes it off the base-time
		// fallback, so the next read counts only its own time.
		intervalStarts.set(index, timestamp);
		lastTime = timestamp;

		updateIntervalThroughput();

		// 0.2 * 10^9 ns is 0.2 s. Once any interval has gathered that much time since the last
		// sample, the current and peak rates are updated. The longest interval time in
		// milliseconds is then kept as a latency sample and the rate as a throughput sample.
		Double thresh = 0.2 * Math.pow(10, 9);
		if (maxIntervalDuration() >= thresh) {
			currentThroughput = (float) throughput;
			updatePeakThroughput(currentThroughput);
			long latencyInMillis = getMaxIntervalTime() / 1000000;
			addLatencySample(latencyInMillis);
			addThroughputSample(currentThroughput);

			// Only the durations are cleared, so the next sample waits for another 0.2 s while
			// bytes and times keep accumulating.
			Collections.fill(intervalDurations, Long.valueOf(0));
		}
	}

	public void setLastTimestamp(long lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public void addThroughputSample(float value) {
		try {
			// Values pass through ListParser.roundValue before being stored.
			throughputSamples.add(ListParser.roundValue((double) value));
		} catch(ArrayIndexOutOfBoundsException e) {
		}
	}

	/**
	 * Initializes interval arrays to store the present interval values.
	 * 
	 * @param segmentCount
	 *            the number of intervals
	 */
	public void initIntervals(int segmentCount) {
		// Each call appends further zero entries rather than clearing earlier ones, so indices
		// stay valid only from the first call's count onward.
		for (int i = 0; i < segmentCount; i++) {
			intervalBytes.add(Long.valueOf(0));
			intervalTimes.add(Long.valueOf(0));
			intervalBases.add(Long.valueOf(0));
			intervalStarts.add(Long.valueOf(0));
			timestamps.add(Long.valueOf(0));
			intervalDurations.add(Long.valueOf(0));
		}
	}

	public long getAverageLatency() {
		// Averages the list given to setLatencies, not latencySamples, and returns -1 until that
		// list is set and non-empty.
		return averageOf(latencies);
	}

	public void setRadioSamples(ArrayList<RadioInfo> radioSamples) {
		this.radioSamples = radioSamples;
	}

	/**
	 * Records a data transfer sample to report on.
	 * 
	 * @param lastTimestamp
	 *            time of the read, kept as the last timestamp
	 * @param timestamp
	 *            kept as the last time
	 * @param bytes
	 *            data bytes in the read
	 */
	public void recordSample(long lastTimestamp, long timestamp, long bytes) {
		// recordElapsed must run before setLastTimestamp, because it measures from the previous
		// last timestamp, or from startTime when none is set yet.
		recordElapsed(lastTimestamp, bytes);
		setLastTimestamp(lastTimestamp);
		this.lastTime = timestamp;
	}

	private void accumulateElapsed(long timestamp) {
		// The same difference that elapsedTime receives, gathered separately so it can be cleared
		// after each sample.
		Long pending = (timestamp - (this.getLastTimestamp()==0?this.startTime:this.getLastTimestamp()));
		pendingElapsed += pending;
	}

	private void recordElapsed(long timestamp, long bytes) {
		this.accumulateElapsed(timestamp);

		totalBytes += bytes;

		Long diff = timestamp - (this.getLastTimestamp()==0?this.startTime:this.getLastTimestamp());
		elapsedTime = elapsedTime + (diff);

		updateThroughput();

		// Take startTime 1,000,000,000 and a read at 1,100,000,000 with 50,000 bytes: this gives
		// 0.1 s and 500,000 bytes/s, but no sample. A next read at 1,250,000,000 with 50,000 bytes
		// brings 0.25 s and 400,000 bytes/s, passes 0.2 s, and stores a 250 ms latency sample.
		Double thresh = 0.2 * Math.pow(10, 9);
		if (pendingElapsed >= thresh) {
			currentThroughput = (float) throughput;
			updatePeakThroughput(currentThroughput);
			long latencyInMillis = elapsedTime / 1000000;
			addLatencySample(latencyInMillis);
			addThroughputSample(currentThroughput);
			pendingElapsed = 0;
		}
	}

	/**
	 * Records an interval sample on a separate thread.
	 */
	private class IntervalRecorder extends Thread {

		private long bytes;
		private long timestamp;
		private long duration;
		private int index;

		IntervalRecorder(long stamp, long duration, long bytes, int index) {
			this.bytes = bytes;
			this.duration = duration;
			this.timestamp = stamp;
			this.index = index;
		}

		@Override
		public void run() {
			recordInterval(this.timestamp, this.bytes, this.index);
		}
	}

	/**
	 * Returns the timestamp set through setDeviceTime rather than the inherited creation time.
	 */
	@Override
	public long getDeviceTime() {
		return deviceTimestamp;
	}
	
	public long getEndTime() {
		return endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	@Override
	public String getTechnology() {
		return technology;
	}

	@Override
	public String getTestCampaignId() {
		return campaignId;
	}

	public long getLastTime() {
		return lastTime;
	}
	public ArrayList<Location> getLocations() {
		return locations;
	}
	
	public double getPeakThroughput() {
		return peakThroughput;
	}

	/**
	 * Treats the rate as bytes per second: 1,048,576 bytes/s divided by 1024*1024 and multiplied
	 * by 8 gives 8.0.
	 */
	public double getThroughputMbps() {
		return (getThroughput()/(1024.0*1024.0))*8;
	}

	public void setLatencies(ArrayList<Long> latencies) {
		this.latencies = latencies;
		
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public boolean isFinished() {
		return finished;
	}

	public void setSegmentCount(int segmentCount) {
		this.segmentCount = segmentCount;
	}

	public void setDeviceTime(long deviceTime) {
		this.deviceTimestamp = deviceTime;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public void setServerHost(String serverAddress) {
		this.serverHost=serverAddress;
		
	}

	public String getServerHost() {
		return this.serverHost;
	}

	public String getClientAddress() {
		return this.clientAddress;
	}

	public void setTotalBytes(long totalByes) {
		this.totalBytes = totalByes;
	}

	public String formatPort(String value) {
		return PortFormatter.format(value);
	}
}
