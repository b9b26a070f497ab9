/*
 * Derives playback metrics from an ordered list of VideoEventLog entries and formats resolution,
 * aspect ratio and protocol labels. buildResolutionTimes and averageResolution share one interval
 * rule: PLAYBACK_START or PLAYBACK_RESUME opens a timed interval, and VIDEO_TRACK_CHANGE,
 * REBUFFERING, PLAYBACK_END, PLAYBACK_ABORTED or ERROR closes it and opens the next. After
 * REBUFFERING nothing is counted until the next start or resume. Quality strings go through
 * parseHeight for exact heights, or through levelOf, which snaps them onto RESOLUTION_HEIGHTS via
 * floorLevel before buckets are chosen by LEVEL_THRESHOLDS. Label methods return "N/A" when their
 * inputs are missing.
 */
package app.playback.metrics;

import com.ericsson.newcommon.model.ResolutionTimes;
import com.ericsson.newcommon.model.VideoEvent;
import com.ericsson.newcommon.model.VideoEventLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlaybackUtils {

    /** Transport protocol: TCP */
    public static final String PROTOCOL_TCP = "TCP";

    /** Transport protocol: QUIC */
    public static final String PROTOCOL_QUIC = "QUIC";

    /** Transport protocol: TCP/QUIC */
    public static final String PROTOCOL_TCP_QUIC = "TCP/QUIC";

    /**
     * Allows up to two decimals and drops trailing zeros, so 4/3 formats as "1.33" and 1.0 as "1".
     */
    private static final String DECIMAL_FORMAT_PATTERN = "##.##";
    /**
     * Formatted ratios that aspectRatioLabel maps to named labels; both the .77 and the .78 forms
     * map to 16:9.
     */
    private static final String RATIO_4_3 = "4:3";
    private static final String RATIO_3_4 = "3:4";
    private static final String RATIO_16_9 = "16:9";
    private static final String RATIO_9_16 = "9:16";
    private static final String RATIO_1_33_1 = "1.33:1";
    private static final String RATIO_1_1_33 = "1:1.33";
    private static final String RATIO_1_77_1 = "1.77:1";
    private static final String RATIO_1_1_77 = "1:1.77";
    private static final String RATIO_1_78_1 = "1.78:1";
    private static final String RATIO_1_1_78 = "1:1.78";

    /**
     * Parallel to RESOLUTION_NAMES, so index i of each array describes the same level; the values
     * must stay ascending because floorLevel relies on that order.
     */
    public static final int[] RESOLUTION_HEIGHTS = {144, 240, 360, 480, 720, 1080, 1440, 2160};
    /**
     * Lower bounds of the buckets in buildResolutionTimes: below 360 is LD, 360 to 719 is SD, then
     * 720, 1080, 1440, and 2160 and above.
     */
    public static final int[] LEVEL_THRESHOLDS = {360, 720, 1080, 1440, 2160};
    public static final String[] RESOLUTION_NAMES = {"tiny", "small", "medium", "large", "hd720", "hd1080", "hd1440", "hd2160"};

    /**
     * Looks the name up case-insensitively in RESOLUTION_NAMES and returns the height at the same
     * index, e.g. "HD720" gives "720p"; null, empty, "undefined" and unknown names all give "N/A".
     */
    public static String toPixelHeight(String resolution) {
        if (resolution != null && !resolution.equals("") && !resolution.equals("undefined")) {
            for (int i = 0; i < RESOLUTION_NAMES.length; i++) {
                if (RESOLUTION_NAMES[i].equalsIgnoreCase(resolution)) {
                    return RESOLUTION_HEIGHTS[i] + "p";
                }
            }
            return "N/A";
        }
        return "N/A";
    }

    /**
     * Uses the smaller side so landscape and portrait frames get the same label: 1920x1080 and
     * 1080x1920 both give "1080p".
     */
    public static String minResolution(Integer width, Integer height) {
        return width != null && height != null ? Math.min(width, height) + "p" : "N/A";
    }

    /**
     * Strips every "p" and parses the rest as an exact height, so "720p" gives 720; null, "N/A"
     * and text that does not parse give 0.
     */
    private static int parseHeight(String res) {
        try {
            if (res != null && !res.equalsIgnoreCase("N/A")) {
                return Integer.parseInt(res.replace("p", ""));
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * Counts quality changes between logs, where prev holds the quality from the last log seen
     * outside a stall. A track change counts only after playback has started and outside a stall;
     * a resume counts when its quality differs from the one before the stall. Example: START 360p,
     * TRACK_CHANGE 720p (+1), REBUFFERING, RESUME 480p (+1) gives 2.
     */
    public static int countQualitySwitches(ArrayList<VideoEventLog> logs) {
        String prev = "";
        int switches = 0;
        boolean stalled = false;
        boolean started = false;

        for (VideoEventLog log : logs) {
            if (log.getEvent().toString().equals(VideoEvent.VIDEO_TRACK_CHANGE.toString())) {
                if (!stalled && started && !log.getQuality().equals(prev)) {
                    switches++;
                }
            } else if (log.getEvent().toString().equals(VideoEvent.REBUFFERING.toString())) {
                stalled = true;
            } else if (log.getEvent().toString().equals(VideoEvent.PLAYBACK_START.toString())) {
                stalled = false;
                started = true;
            } else if (log.getEvent().toString().equals(VideoEvent.PLAYBACK_RESUME.toString())) {
                if (!log.getQuality().equals(prev)) switches++;
                stalled = false;
            }

            // Runs after the event branch, so a REBUFFERING log already counts as stalled and its
            // quality is not kept.
            if (!stalled) prev = log.getQuality();
        }
        return switches;
    }

    /**
     * Sums, per resolution bucket, the milliseconds from the start, resume or previous boundary to
     * the next boundary event. Example: START 720p at 0, then TRACK_CHANGE 1080p at 5000, adds
     * 5000 to the 720P bucket and opens a 1080 interval at 5000.
     */
    public static ResolutionTimes buildResolutionTimes(ArrayList<VideoEventLog> logs) {
        ResolutionTimes obj = new ResolutionTimes();
        String lastEvt = "";
        long adOff = 0, msNoAd = 0;
        int lastRes = 0;
        long switchTime = 0;
        boolean bufferEvt = false, started = false;

        for (VideoEventLog log : logs) {
            // ad
            if (log.getEvent().toString().equals(VideoEvent.AD_START.toString())) adOff = log.getTimestamp();
            // adOff > 0 ignores an AD_END that has no AD_START before it; the ad's duration waits
            // in msNoAd until a boundary subtracts it or PLAYBACK_START clears it.
            if (log.getEvent().toString().equals(VideoEvent.AD_END.toString()) && adOff > 0) {
                msNoAd += log.getTimestamp() - adOff;
                adOff = 0;
            }
            // ad time collected before playback start is discarded
            if (log.getEvent().toString().equals(VideoEvent.PLAYBACK_START.toString())) msNoAd = 0;

            // An END, ABORTED or ERROR right after REBUFFERING is not a boundary, because the
            // stall has already closed the interval.
            if (log.getEvent().toString().equals(VideoEvent.VIDEO_TRACK_CHANGE.toString()) || log.getEvent().toString()
                    .equals(VideoEvent.REBUFFERING.toString()) || ((log.getEvent().toString().equals(VideoEvent.PLAYBACK_END.toString()) ||
                    log.getEvent().toString().equals(VideoEvent.PLAYBACK_ABORTED.toString()) || log.getEvent().toString()
                    .equals(VideoEvent.ERROR.toString())) && !lastEvt.equals(VideoEvent.REBUFFERING.toString()))) {
                if (lastRes > 0 && !bufferEvt && started) {
                    long msCur = log.getTimestamp() - switchTime;
                    // Ad time is deducted only when the boundary directly follows AD_END. Example:
                    // START at 0, AD_START at 2000, AD_END at 5000, TRACK_CHANGE at 9000 gives
                    // 9000 − 3000 = 6000 ms.
                    if (lastEvt.equals(VideoEvent.AD_END.toString())) {
                        msCur -= msNoAd;
                        msNoAd = 0;
                    }
                    // lastRes comes from levelOf, so it is 0 or a RESOLUTION_HEIGHTS entry: 144
                    // and 240 land in LD, and 360 and 480 land in SD.
                    if (lastRes < LEVEL_THRESHOLDS[0]) {
                        obj.setAccumTimeLd(obj.getAccumTimeLd() + msCur);
                    } else if (lastRes < LEVEL_THRESHOLDS[1]) {
                        obj.setAccumTimeSd(obj.getAccumTimeSd() + msCur);
                    } else if (lastRes < LEVEL_THRESHOLDS[2]) {
                        obj.setAccumTime720P(obj.getAccumTime720P() + msCur);
                    } else if (lastRes < LEVEL_THRESHOLDS[3]) {
                        obj.setAccumTime1080P(obj.getAccumTime1080P() + msCur);
                    } else if (lastRes < LEVEL_THRESHOLDS[4]) {
                        obj.setAccumTime1440P(obj.getAccumTime1440P() + msCur);
                    } else if (lastRes >= LEVEL_THRESHOLDS[4]) {
                        obj.setAccumTime2160P(obj.getAccumTime2160P() + msCur);
                    }
                }
                // A new interval starts here even for REBUFFERING; bufferEvt then keeps it from
                // being counted until a start or resume resets it.
                lastRes = levelOf(log.getQuality());
                switchTime = log.getTimestamp();
                if (log.getEvent().toString().equals(VideoEvent.REBUFFERING.toString())) bufferEvt = true;
            } else if (log.getEvent().toString().equals(VideoEvent.PLAYBACK_START.toString()) || log.getEvent().toString()
                    .equals(VideoEvent.PLAYBACK_RESUME.toString())) {
                lastRes = levelOf(log.getQuality());
                switchTime = log.getTimestamp();
                started = true;
                bufferEvt = false;
            }
            lastEvt = log.getEvent().toString();
        }
        return obj;
    }

    /**
     * Reports which of the two known protocols appear anywhere in the logs; other values and nulls
     * are ignored, and a list with neither gives "N/A".
     */
    public static String detectProtocol(ArrayList<VideoEventLog> logs) {
        boolean containsTCP = false, containsQUIC = false;
        for (VideoEventLog log : logs) {
            if (log.getTransportProtocol() != null) {
                if (log.getTransportProtocol().equals(PROTOCOL_TCP)) containsTCP = true;
                else if (log.getTransportProtocol().equals(PROTOCOL_QUIC)) containsQUIC = true;
            }
        }
        if (containsTCP && containsQUIC) return PROTOCOL_TCP_QUIC;
        else if (containsTCP) return PROTOCOL_TCP;
        else if (containsQUIC) return PROTOCOL_QUIC;
        return "N/A";
    }

    /**
     * Snaps a "<height>p" string down to a RESOLUTION_HEIGHTS entry: "1000p" gives 720, and "100p"
     * gives 144 because floorLevel falls back to the first level. Null or unparsable text gives 0.
     */
    public static int levelOf(String res) {
        try {
            return floorLevel(Integer.parseInt(res.replace("p", "")), RESOLUTION_HEIGHTS);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only PLAYBACK_END marks an end here; PLAYBACK_ABORTED and ERROR do not, and an empty list
     * counts as not ended.
     */
    public static boolean isPlaybackNotEnded(ArrayList<VideoEventLog> logs) {
        for (VideoEventLog log : logs) {
            if (log.getEvent().toString().equals(VideoEvent.PLAYBACK_END.toString())) return false;
        }
        return true;
    }

    /**
     * Divides both sides by the smaller one and formats each side with up to two decimals. For
     * example, 1920x1080 gives "1.78:1", which maps to "16:9", and 640x480 gives "1.33:1", which
     * maps to "4:3"; a ratio with no mapping, such as "1:1", is returned as formatted.
     */
    public static String aspectRatioLabel(Integer width, Integer height) {
        if (width != null && height != null) {
            int min = Math.min(width, height);
            DecimalFormat decimalFormat = new DecimalFormat(DECIMAL_FORMAT_PATTERN);
            String aspectRatio = decimalFormat.format(width / (double) min) + ":" + decimalFormat.format(height / (double) min);
            // DecimalFormat follows the default locale, which may use a comma as decimal
            // separator; turning it into a dot lets the cases below match.
            aspectRatio = aspectRatio.replace(",", ".");
            switch (aspectRatio) {
                case RATIO_1_33_1:
                    return RATIO_4_3;
                case RATIO_1_1_33:
                    return RATIO_3_4;
                case RATIO_1_77_1:
                case RATIO_1_78_1:
                    return RATIO_16_9;
                case RATIO_1_1_77:
                case RATIO_1_1_78:
                    return RATIO_9_16;
                default:
                    return aspectRatio;
            }
        } else {
            return "N/A";
        }
    }

    public static boolean hasPlaybackStart(ArrayList<VideoEventLog> logs) {
        for (VideoEventLog log : logs) {
            if (log.getEvent().toString().equals(VideoEvent.PLAYBACK_START.toString())) return true;
        }
        return false;
    }

    /**
     * Returns the last entry from index 1 on that height reaches, or levels[0] if none does; with
     * ascending levels that is the largest level not above height. levels must not be empty.
     */
    public static int floorLevel(int height, int[] levels) {
        int lv = levels[0];
        for (int j = 1; j < levels.length; j++) {
            if (height >= levels[j]) lv = levels[j];
        }
        return lv;
    }

    /**
     * Time-weighted mean of the video or audio bitrate in the logs: each log's bitrate is credited
     * with the time until the next log. The gap after a REBUFFERING log and the gap before a
     * STREAMING_REQUEST log are dropped. Example: 1000 for 4000 ms and then 2000 for 2000 ms gives
     * about 1333.3; no credited time gives 0.
     */
    public static float averageWeightedLevel (ArrayList<VideoEventLog> logs, boolean isVideo) {
        HashMap<Integer, Long> obj = new HashMap<>();
        int level = 0;
        long msTotal = 0, timeLevel = 0;
        float res;
        VideoEvent prev = VideoEvent.PLAYBACK_START;
        VideoEventLog log;
        for (VideoEventLog vlog : logs) {
            log = vlog;
            if (prev == VideoEvent.REBUFFERING || log.getEvent() == VideoEvent.STREAMING_REQUEST) {
                timeLevel = log.getTimestamp();
                level = isVideo ? log.getVideoBitrate() : log.getAudioBitrate();
                prev = log.getEvent();
            } else {
                // A level of 0 is never credited, so the first log only opens a segment.
                if (level>0) {
                    long msDuration = log.getTimestamp() - timeLevel;
                    long msCurWeight = 0;
                    if (!obj.isEmpty() && obj.containsKey(level))
                        msCurWeight = obj.get(level);

                    obj.put(level, msCurWeight + msDuration);
                    msTotal += msDuration;
                }

                prev = log.getEvent();
                timeLevel = log.getTimestamp();
                level = isVideo ? log.getVideoBitrate() : log.getAudioBitrate();

            }
        }
        if (msTotal > 0) {
            res = weightedSum(obj, msTotal);
        } else {
            res = 0;
        }
        return res;
    }

    /**
     * Adds each bitrate times its share of msTotal; the shares sum to 1 because msTotal is the sum
     * of all map values.
     */
    private static float weightedSum(HashMap<Integer, Long> obj, long msTotal) {
        float weighted = 0f;
        for (Map.Entry<Integer, Long> entry : obj.entrySet()) {
            Integer bitrate = entry.getKey();
            Long msWeight = entry.getValue();

            weighted += bitrate * ((float) msWeight / msTotal);
        }
        return weighted;
    }

    /**
     * Uses the same interval rules as buildResolutionTimes but without ad deduction. Time is keyed
     * by exact height from parseHeight, and the result is the time-weighted mean rounded to an
     * integer. Example: 720 for 3000 ms and 1080 for 1000 ms gives 810.
     */
    public static int averageResolution (ArrayList<VideoEventLog> logs) {
        HashMap<Integer, Long> obj = new HashMap<>();
        int totalMs = 0;
        long timeRes = 0;
        int lastRes = 0;
        boolean bufferEvt = false, started = false;
        String lastEvt = "";

        for (VideoEventLog log : logs) {
            if (log.getEvent().toString().equals(VideoEvent.VIDEO_TRACK_CHANGE.toString()) || log.getEvent().toString()
                    .equals(VideoEvent.REBUFFERING.toString()) || ((log.getEvent().toString().equals(VideoEvent.PLAYBACK_END.toString()) ||
                    log.getEvent().toString().equals(VideoEvent.PLAYBACK_ABORTED.toString()) || log.getEvent().toString()
                    .equals(VideoEvent.ERROR.toString())) && !lastEvt.equals(VideoEvent.REBUFFERING.toString()))) {
                if (lastRes > 0 && !bufferEvt && started) {
                    long msCur = log.getTimestamp() - timeRes;
                    Long msWeight = obj.get(lastRes) != null ? msCur + obj.get(lastRes) : msCur;
                    obj.put(lastRes, msWeight);

                }

                lastRes = parseHeight(log.getQuality());
                timeRes = log.getTimestamp();
                if (log.getEvent().toString().equals(VideoEvent.REBUFFERING.toString())) bufferEvt = true;

            } else if (log.getEvent().toString().equals(VideoEvent.PLAYBACK_START.toString()) || log.getEvent().toString().equals(VideoEvent.PLAYBACK_RESUME.toString())) {
                lastRes = parseHeight(log.getQuality());
                timeRes = log.getTimestamp();
                bufferEvt = false;
                started = true;
            }
            lastEvt = log.getEvent().toString();
        }
        float weighted = 0f;
        for (Integer key : obj.keySet()) {
            weighted += key * obj.get(key);
            totalMs = (int) (totalMs + obj.get(key));

        }
        // With no recorded interval this is 0f/0, which is NaN, and Math.round returns 0 for NaN.
        return Math.round(weighted / totalMs);

    }
}
