/*
 * Writes stored measurement history to a CSV file in an NPT folder on external storage. exportCsv
 * names the file after the test type and the current minute, opens one FileWriter and picks a
 * record writer by type. Each record writer writes a header and then one row per test, pairing
 * each test with the GeneralInfo at the same index. A row uses only the first radio sample and the
 * first location sample of its measurement, plus MCC, MNC and IMSI from the paired GeneralInfo.
 * Header and row writers catch and log their own IOExceptions, so a failed write does not stop
 * later rows from being written.
 */
package com.ericsson.mbbmeasurement.util.csv;

import android.os.Environment;
import android.util.Log;

import app.activation.ListParser;

import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.LocationSample;
import com.ericsson.mbbmeasurement.database.model.MeasurementDetails;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.MediaSummary;
import com.ericsson.mbbmeasurement.database.model.RadioSample;
import com.ericsson.mbbmeasurement.database.model.SpeedTestResult;
import com.ericsson.mbbmeasurement.database.model.TracerouteMeasurement;
import com.ericsson.mbbmeasurement.database.model.WebBrowsingMeasurement;
import com.ericsson.mbbmeasurement.util.TestHistoryType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds one constant and static methods only; exportCsv is the sole public entry point, and every
 * other method is a private helper reached from it.
 */
public class CsvExportUtil {
    /**
     * Tag for each Log.d call in this class; every call logs the message of a caught IOException.
     */
    private static final String logTag = "CreateCSVUtil";

    /**
     * type must be non-null, since both type.getValue() and the switch dereference it. tests and
     * genInfo are passed on unchanged, and the record writers read genInfo at the same index as
     * each test.
     */
    public static File exportCsv(List<MeasurementSummary> tests, List<GeneralInfo> genInfo,
            TestHistoryType type) {
        String fileName;
        File file;

        Date date = new Date(System.currentTimeMillis());

        // The pattern gives day, month, four-digit year, a literal T, then hour and minute in
        // 24-hour form. Two exports of the same type within one minute therefore get the same
        // name, and the second replaces the first because FileWriter truncates an existing file.
        SimpleDateFormat date_format = new SimpleDateFormat("ddMMyyyy'T'HHmm", Locale.getDefault());
        fileName = "NPT_" + type.getValue() + "_History_" +
                date_format.format(date) + ".csv";
        // The storage root is joined as a string, so the folder path is that root followed by
        // /NPT/.
        file = new File(Environment.getExternalStorageDirectory() + "/NPT/");
        // The result of mkdir is ignored: it returns false both when the folder already exists and
        // when it cannot be made. If the folder cannot be made, the FileWriter below throws and
        // the method returns null.
        file.mkdir();
        // Rebinds file from the folder to the CSV inside it; this is the object handed back to the
        // caller.
        file = new File(file, fileName);

        // try-with-resources closes the writer on every path out of this block, and closing writes
        // out buffered text. The video and web rows depend on this because they never flush.
        try (FileWriter fileWriter = new FileWriter(file)) {
            // OOKLA and NETWORK_SPEED_TEST share the speed-test layout, and the eight video-style
            // types share the media layout; each layout reads a different summary getter of
            // MeasurementSummary.
            switch (type) {
                case OOKLA:
                case NETWORK_SPEED_TEST:
                    writeSpeedTestRecords(tests, genInfo, fileWriter);
                    break;
                case YOUTUBE:
                case YOUTUBE_IFRAME:
                case YOUTUBE_NATIVE:
                case NETFLIX:
                case FACEBOOK:
                case VIDEO:
                case YOUKU:
                case IQIYI:
                    writeVideoRecords(tests, genInfo, fileWriter);
                    break;
                case CALL:
                    writeCallRecords(tests, genInfo, fileWriter);
                    break;
                case TRACEROUTE:
                    writeTracerouteRecords(tests, genInfo, fileWriter);
                    break;
                case WEB:
                    writeWebRecords(tests, genInfo, fileWriter);
                    break;
                // Nothing is written before the switch, so any other type leaves the created file
                // empty.
                default:
                    break;
            }
        } catch (IOException f) {
            // Header and row writers catch their own IOExceptions, so this handler is reached only
            // when opening or closing the file fails.
            Log.d(logTag, f.getMessage());
            return null;
        }
        // A write failure returns null. The file is returned even when the type matched no case,
        // so callers may get an empty file.
        return file;
    }

    /**
     * Writes the header even when tests is null or empty, so an export with no tests still yields
     * a file with one header line. genInfo must hold at least as many entries as tests, because
     * entry i of each list is used together.
     */
    private static void writeVideoRecords(List<MeasurementSummary> tests,
            List<GeneralInfo> genInfo, FileWriter fileWriter) {
        writeVideoHeader(fileWriter);
        if (tests != null && !tests.isEmpty()) {
            for (int index = 0; index < tests.size(); index++) {
                // Rows follow list order. A test without radio or location samples returns early
                // and leaves no line, so the file can have fewer rows than tests.size().
                writeVideoRow(fileWriter, tests.get(index), genInfo.get(index));
            }
        }
    }

    /**
     * Same header-then-rows order as the other record writers, with genInfo read at each test's
     * index.
     */
    private static void writeSpeedTestRecords(List<MeasurementSummary> tests,
            List<GeneralInfo> genInfo, FileWriter fileWriter) {
        writeSpeedTestHeader(fileWriter);
        if (tests != null && !tests.isEmpty()) {
            for (int index = 0; index < tests.size(); index++) {
                // The row writer ends every non-null test with a line break, even one without
                // samples, so a test that has no data becomes a blank line rather than
                // disappearing.
                writeSpeedTestRow(fileWriter, tests.get(index), genInfo.get(index));
            }
        }
    }

    /**
     * Header first, then one attempted row per test; genInfo must be at least as long as tests.
     */
    private static void writeTracerouteRecords(List<MeasurementSummary> tests,
            List<GeneralInfo> genInfo, FileWriter fileWriter) {
        writeTracerouteHeader(fileWriter);
        if (tests != null && !tests.isEmpty()) {
            for (int index = 0; index < tests.size(); index++) {
                // A test with no radio or location samples, or with a null first radio sample, is
                // skipped without writing a line.
                writeTracerouteRow(fileWriter, tests.get(index), genInfo.get(index));
            }
        }
    }

    /**
     * Writes the web header and then one row per test, using the GeneralInfo at the same index.
     */
    private static void writeWebRecords(List<MeasurementSummary> tests,
            List<GeneralInfo> genInfo, FileWriter fileWriter) {
        writeWebHeader(fileWriter);
        if (tests != null && !tests.isEmpty()) {
            for (int index = 0; index < tests.size(); index++) {
                // Only the first web measurement of each test is exported, so a test that holds
                // several pages still gives at most one row.
                writeWebRow(fileWriter, tests.get(index), genInfo.get(index));
            }
        }
    }

    /**
     * Writes 37 column names in the same order as the values built in writeVideoRow. Fields are
     * matched only by position, so a column added here must be added at the same position there. A
     * null writer returns silently.
     */
    private static void writeVideoHeader(FileWriter fileWriter) {
        if (fileWriter == null) {
            return;
        }

        try {
            String creator[] = {"device_time", "technology", "cell_id", "mcc_mnc", "imsi", "ssid",
                    "bssid", "ip_address", "signal_strength", "link_speed", "capabilities",
                    "frequency", "location_provider", "location_latitude", "location_longitude",
                    "location_accuracy", "start_time", "prebuffer_time", "prebuffer_bytes",
                    "total_rebuffer_time", "num_of_rebuffers", "video_stall_time_ratio",
                    "video_freeze_event_rate", "url", "ue_resolution", "audio_codec", "video_codec",
                    "average_buffer_in_milliseconds", "avg_bitrate_bandwidth", "downloaded_bytes",
                    "max_buffer", "host", "adaptive_playback", "streaming_mode", "video_container",
                    "video_initial_resolution", "audio_container"};
            for (int index = 0; index < creator.length; index++) {
                fileWriter.append(creator[index]);
                //for avoiding addition of delimiter for last element
                if (index < creator.length - 1) {
                    fileWriter.append(",");
                }
            }
            // No comma comes before this line break, which matches writeVideoRow because it also
            // puts commas only between fields.
            fileWriter.append('\n');
        } catch (IOException e) {
            // A failure partway through leaves a partial header line, and the caller still goes on
            // to write rows.
            Log.d(logTag, e.getMessage());
        }
    }

    /**
     * Emits 44 column names, each followed by a comma including the last one. The header line
     * therefore ends with a trailing comma, as each writeSpeedTestRow line does, and in CSV terms
     * that adds an empty last field.
     */
    private static void writeSpeedTestHeader(FileWriter fileWriter) {
        if (fileWriter == null) {
            return;
        }

        try {
            fileWriter.append("device_time").append(",")
                    .append("technology").append(",")
                    .append("long_cell_id").append(",")
                    .append("cell_id").append(",")
                    .append("mcc_mnc").append(",")
                    .append("imsi").append(",")
                    .append("ssid").append(",")
                    .append("bssid").append(",")
                    .append("ip_address").append(",")
                    .append("signal_strength").append(",")
                    .append("link_speed").append(",")
                    .append("capabilities").append(",")
                    .append("frequency").append(",")
                    .append("lte_rssnr").append(",")
                    .append("lte_rsrq").append(",")
                    .append("lte_rsrp").append(",")
                    .append("lte_pci").append(",")
                    .append("lte_tac").append(",")
                    .append("lte_cqi").append(",")
                    .append("location_provider").append(",")
                    .append("location_latitude").append(",")
                    .append("location_longitude").append(",")
                    .append("location_accuracy").append(",")
                    .append("protocol_used").append(",")
                    .append("download_speed").append(",")
                    .append("download_bytes").append(",")
                    .append("download_url").append(",")
                    .append("download_speed_list").append(",")
                    .append("download_time_list").append(",")
                    .append("upload_speed").append(",")
                    .append("upload_bytes").append(",")
                    .append("upload_url").append(",")
                    .append("upload_technique").append(",")
                    .append("upload_speed_list").append(",")
                    .append("upload_time_list").append(",")
                    .append("no_of_parallel_streams").append(",")
                    .append("ping_time").append(",")
                    .append("ping_url").append(",")
                    .append("http_web_download_time").append(",")
                    .append("http_web_download_bytes").append(",")
                    .append("http_web_download_url").append(",")
                    .append("https_web_download_time").append(",")
                    .append("https_web_download_bytes").append(",")
                    .append("https_web_download_url").append(",")
                    .append('\n');
        } catch (IOException e) {
            Log.d(logTag, e.getMessage());
        }
    }

    /**
     * 31 comma-terminated names in the order writeTracerouteRow appends its values. The six lte_
     * columns receive getSnr, getSignalQuality, getSignalLevel, getPscPci, getLacTac and getCqi
     * from the radio sample, in that order.
     */
    private static void writeTracerouteHeader(FileWriter fileWriter) {
        if (fileWriter == null) {
            return;
        }

        try {
            fileWriter.append("device_time").append(",")
                    .append("technology").append(",")
                    .append("long_cell_id").append(",")
                    .append("cell_id").append(",")
                    .append("mcc_mnc").append(",")
                    .append("imsi").append(",")
                    .append("ssid").append(",")
                    .append("bssid").append(",")
                    .append("ip_address").append(",")
                    .append("signal_strength").append(",")
                    .append("link_speed").append(",")
                    .append("capabilities").append(",")
                    .append("frequency").append(",")
                    .append("lte_rssnr").append(",")
                    .append("lte_rsrq").append(",")
                    .append("lte_rsrp").append(",")
                    .append("lte_pci").append(",")
                    .append("lte_tac").append(",")
                    .append("lte_cqi").append(",")
                    .append("location_provider").append(",")
                    .append("location_latitude").append(",")
                    .append("location_longitude").append(",")
                    .append("location_accuracy").append(",")
                    .append("start_time").append(",")
                    .append("end_time").append(",")
                    .append("tz").append(",")
                    .append("hop_count").append(",")
                    .append("avg_rtt").append(",")
                    .append("dest_ip").append(",")
                    .append("dest_isp_name").append(",")
                    .append("dest_host_name").append(",")
                    .append('\n');
        } catch (IOException e) {
            Log.d(logTag, e.getMessage());
        }
    }

    /**
     * 28 names joined like the video header, with no trailing comma. url and total_time line up
     * with getWebPageUrlSeq and getPageLoadTime in writeWebRow.
     */
    private static void writeWebHeader(FileWriter fileWriter) {
        if (fileWriter == null) {
            return;
        }

        try {
            String creator[] = {"device_time", "technology", "cell_id", "mcc_mnc", "imsi", "ssid",
                    "bssid", "ip_address", "signal_strength", "link_speed", "capabilities",
                    "frequency", "location_provider", "location_latitude", "location_longitude",
                    "location_accuracy", "start_time", "end_time", "tz", "web_mode",
                    "web_acc_type_seq", "ip_server", "downloaded_bytes", "web_page_name_seq",
                    "url", "performance_timing", "dns_time", "total_time"};
            for (int index = 0; index < creator.length; index++) {
                fileWriter.append(creator[index]);
                //for avoiding addition of delimiter for last element
                if (index < creator.length - 1) {
                    fileWriter.append(",");
                }
            }
            fileWriter.append('\n');
        } catch (IOException e) {
            Log.d(logTag, e.getMessage());
        }
    }

    /**
     * Exports only the first radio sample and the first location sample. A test missing either
     * returns without writing anything, not even a line break.
     */
    private static void writeVideoRow(FileWriter fileWriter, MeasurementSummary test,
            GeneralInfo genInfo) {
        if (fileWriter == null || test == null) {
            return;
        }
        MediaSummary mediaTest = test.getMediaSummary();
        // The media summary and both of its sample lists are dereferenced without null checks, so
        // they must be non-null; only emptiness is tested.
        List<RadioSample> radioSamples = mediaTest.getRadio();
        List<LocationSample> locationSamples = mediaTest.getLocations();
        if (radioSamples.isEmpty() || locationSamples.isEmpty()) {
            return;
        }
        RadioSample radioSample = radioSamples.get(0);
        LocationSample locationSample = locationSamples.get(0);
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // getSessionId is taken as epoch milliseconds and formatted to the minute in the device's
        // default time zone, so seconds are dropped. For example, a session at 14:07:59 local time
        // shows its time part as 14:07.
        String time = date_format.format(new Date(mediaTest.getSessionId()));
        try {
            // Concatenating with an empty string turns each value into text, and a null reference
            // becomes the text null. The technology column takes getSessionKey, and cell_id takes
            // the full getCellIdLong value. MCC and MNC are joined by an underscore, so 123 and 45
            // give 123_45. adaptive_playback is written as Yes or No, and a null initial
            // resolution becomes an empty field rather than null.
            String row[] = {time + "", mediaTest.getSessionKey() + "", radioSample.getCellIdLong() + "",
                    genInfo.getDeviceInfo().getMcc() + "_" + genInfo.getDeviceInfo().getMnc(),
                    genInfo.getDeviceInfo().getImsi() + "", radioSample.getWifiSsid() + "",
                    radioSample.getWifiBssid() + "", radioSample.getWifiIpAddress() + "",
                    radioSample.getWifiRssi() + "",
                    radioSample.getWifiLinkSpeed() + "", radioSample.getWifiCapabilities() + "",
                    radioSample.getWifiFrequency() + "",
                    locationSample.getLocationProvider() + "", locationSample.getLatitude() + "",
                    locationSample.getLongitude() + "", locationSample.getAccuracy() + "",
                    mediaTest.getStartTime() + "", mediaTest.getPrebufferTime() + "",
                    mediaTest.getPrebufferData() + "",
                    mediaTest.getTotalRebufferTime() + "", mediaTest.getNumOfRebuffers() + "",
                    mediaTest.getStallTimeRatio() + "",
                    mediaTest.getFreezeEventRate() + "", mediaTest.getUrl() + "",
                    mediaTest.getUeResolution() + "",
                    mediaTest.getAudioCodec() + "", mediaTest.getVideoCodec() + "",
                    mediaTest.getAverageBuffer() + "",
                    mediaTest.getAverageBandwidth() + "", mediaTest.getDownloadedBytes() + "",
                    mediaTest.getMaxBuffer() + "",
                    mediaTest.getHost() + "", (mediaTest.getAdaptivePlayback()) ? "Yes" : "No",
                    mediaTest.getStreamingMode() + "",
                    mediaTest.getVideoContainer() + "",
                    ((mediaTest.getInitialResolution() == null) ? ""
                            : mediaTest.getInitialResolution() + ""),
                    mediaTest.getAudioContainer() + ""};
            for (int index = 0; index < row.length; index++) {
                fileWriter.append(row[index]);
                //for avoiding addition of delimiter for last element
                if (index < row.length - 1) {
                    fileWriter.append(",");
                }
            }
            // No flush happens here; the buffered row reaches the file when exportCsv closes the
            // writer.
            fileWriter.append('\n');
        } catch (IOException e) {
            Log.d(logTag, e.getMessage());
        }
    }

    /**
     * getWebSummary must hold at least one entry, because only element 0 is read. Its sample lists
     * are tested for emptiness only, so they must be non-null.
     */
    private static void writeWebRow(FileWriter fileWriter, MeasurementSummary test,
            GeneralInfo genInfo) {
        if (fileWriter == null || test == null) {
            return;
        }
        WebBrowsingMeasurement webTest = test.getWebSummary().get(0);
        List<RadioSample> radioSamples = webTest.getRadio();
        List<LocationSample> locationSamples = webTest.getLocations();
        if (radioSamples.isEmpty() || locationSamples.isEmpty()) {
            return;
        }
        RadioSample radioSample = radioSamples.get(0);
        LocationSample locationSample = locationSamples.get(0);
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // A null record id leaves device_time empty instead of failing.
        String time = "";
        if (webTest.getRecordId() != null) {
            // Otherwise the record id is read as epoch milliseconds and truncated to the minute in
            // local time, as in the other rows.
            time = date_format.format(new Date(webTest.getRecordId()));
        }
        try {
            // Values match header columns by position: technology takes getPageLabel, url takes
            // getWebPageUrlSeq and total_time takes getPageLoadTime. Null values are written as
            // the text null, except device_time, which is already a string.
            String row[] = {time + "", webTest.getPageLabel() + "", radioSample.getCellIdLong() + "",
                    genInfo.getDeviceInfo().getMcc() + "_" + genInfo.getDeviceInfo().getMnc(),
                    genInfo.getDeviceInfo().getImsi() + "", radioSample.getWifiSsid() + "",
                    radioSample.getWifiBssid() + "", radioSample.getWifiIpAddress() + "",
                    radioSample.getWifiRssi() + "",
                    radioSample.getWifiLinkSpeed() + "", radioSample.getWifiCapabilities() + "",
                    radioSample.getWifiFrequency() + "",
                    locationSample.getLocationProvider() + "", locationSample.getLatitude() + "",
                    locationSample.getLongitude() + "", locationSample.getAccuracy() + "",
                    webTest.getStartTime() + "", webTest.getEndTime() + "",
                    webTest.getTz() + "", webTest.getWebMode() + "",
                    webTest.getWebAccTypeSeq() + "",
                    webTest.getIpServer() + "", webTest.getDownloadedBytes() + "",
                    webTest.getWebPageNameSeq() + "",
                    webTest.getWebPageUrlSeq() + "", webTest.getPerformanceTiming() + "",
                    webTest.getDnsTime() + "",
                    webTest.getPageLoadTime() + ""};
            for (int index = 0; index < row.length; index++) {
                fileWriter.append(row[index]);
                //for avoiding addition of delimiter for last element
                if (index < row.length - 1) {
                    fileWriter.append(",");
                }
            }
            // As with video rows, nothing is flushed here; closing the writer in exportCsv writes
            // the buffered rows out.
            fileWriter.append('\n');
        } catch (IOException e) {
            Log.d(logTag, e.getMessage());
        }
    }

    /**
     * Reached only for the CALL type. Like the other record writers, it writes the header before
     * any row and pairs tests.get(i) with genInfo.get(i).
     */
    private static void writeCallRecords(List<MeasurementSummary> tests,
            List<GeneralInfo> genInfo, FileWriter fileWriter) {
        writeCallHeader(fileWriter);
        if (tests != null && !tests.isEmpty()) {
            for (int index = 0; index < tests.size(); index++) {
                writeCallRow(fileWriter, tests.get(index), genInfo.get(index));
            }
        }
    }

    /**
     * 28 comma-terminated names ending with call_duration and call_end_type. The trailing comma
     * before the line break matches the one writeCallRow writes after getCallEndType.
     */
    private static void writeCallHeader(FileWriter fileWriter) {
        if (fileWriter == null) {
            return;
        }

        try {
            fileWriter.append("device_time").append(",")
                    .append("technology").append(",")
                    .append("long_cell_id").append(",")
                    .append("cell_id").append(",")
                    .append("mcc_mnc").append(",")
                    .append("imsi").append(",")
                    .append("ssid").append(",")
                    .append("bssid").append(",")
                    .append("ip_address").append(",")
                    .append("signal_strength").append(",")
                    .append("link_speed").append(",")
                    .append("capabilities").append(",")
                    .append("frequency").append(",")
                    .append("lte_rssnr").append(",")
                    .append("lte_rsrq").append(",")
                    .append("lte_rsrp").append(",")
                    .append("lte_pci").append(",")
                    .append("lte_tac").append(",")
                    .append("lte_cqi").append(",")
                    .append("location_provider").append(",")
                    .append("location_latitude").append(",")
                    .append("location_longitude").append(",")
                    .append("location_accuracy").append(",")
                    .append("start_time").append(",")
                    .append("end_time").append(",")
                    .append("tz").append(",")
                    .append("call_duration").append(",")
                    .append("call_end_type").append(",")
                    .append('\n');
        } catch (IOException e) {
            Log.d(logTag, e.getMessage());
        }
    }

    /**
     * Unlike the video and web rows, this writer checks the sample lists for null as well as
     * emptiness, appends values straight to the writer and flushes after each row.
     */
    private static void writeTracerouteRow(FileWriter fileWriter, MeasurementSummary test,
            GeneralInfo genInfo) {
        if (fileWriter == null || test == null) {
            return;
        }

        try {
            TracerouteMeasurement tracerouteTest = test.getTracerouteSummary();
            List<RadioSample> radioSamples = tracerouteTest.getRadio();
            List<LocationSample> locationSamples = tracerouteTest.getLocations();

            if (radioSamples == null || radioSamples.isEmpty() ||
                    locationSamples == null || locationSamples.isEmpty()) {
                return;
            }

            RadioSample radioSample = radioSamples.get(0);
            LocationSample locationSample = locationSamples.get(0);

            SimpleDateFormat date_format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm", Locale.getDefault());
            // getMeasurementId serves as the epoch-millisecond time for device_time, formatted to
            // the minute in the default time zone.
            String time = date_format.format(new Date(tracerouteTest.getMeasurementId()));

            // A null first radio sample writes nothing for this test, including the line break.
            if (radioSample != null) {
                // The technology column takes getNote. Two columns come from one cell id:
                // long_cell_id takes it as is and cell_id takes its remainder modulo 256, so 70000
                // gives 70000 and 112 (70000 = 273 × 256 + 112). A null id is appended as null,
                // which Writer writes as the text null. An IOException stops the chain and leaves
                // a partial line.
                fileWriter.append(time).append(",")
                        .append(tracerouteTest.getNote()).append(",")
                        .append(radioSample.getCellIdLong() != null ?
                                String.valueOf(radioSample.getCellIdLong()) : null).append(",")
                        .append(radioSample.getCellIdLong() != null ?
                                String.valueOf(radioSample.getCellIdLong() % 256) : null).append(",")
                        .append(genInfo.getDeviceInfo().getMcc()).append("_")
                        .append(genInfo.getDeviceInfo().getMnc()).append(",")
                        .append(genInfo.getDeviceInfo().getImsi()).append(",")
                        .append(radioSample.getWifiSsid()).append(",")
                        .append(radioSample.getWifiBssid()).append(",")
                        .append(radioSample.getWifiIpAddress()).append(",")
                        .append(String.valueOf(radioSample.getWifiRssi())).append(",")
                        .append(String.valueOf(radioSample.getWifiLinkSpeed())).append(",")
                        .append(radioSample.getWifiCapabilities()).append(",")
                        .append(String.valueOf(radioSample.getWifiFrequency())).append(",")
                        .append(String.valueOf(radioSample.getSnr())).append(",")
                        .append(String.valueOf(radioSample.getSignalQuality())).append(",")
                        .append(String.valueOf(radioSample.getSignalLevel())).append(",")
                        .append(String.valueOf(radioSample.getPscPci())).append(",")
                        .append(String.valueOf(radioSample.getLacTac())).append(",")
                        .append(String.valueOf(radioSample.getCqi())).append(",")
                        .append(locationSample.getLocationProvider()).append(",")
                        .append(String.valueOf(locationSample.getLatitude())).append(",")
                        .append(String.valueOf(locationSample.getLongitude())).append(",")
                        .append(String.valueOf(locationSample.getAccuracy())).append(",")
                        .append(String.valueOf(tracerouteTest.getStartTime())).append(",")
                        .append(String.valueOf(tracerouteTest.getEndTime())).append(",")
                        .append(String.valueOf(tracerouteTest.getTimezone())).append(",")
                        .append(String.valueOf(tracerouteTest.getHopCount())).append(",")
                        .append(String.valueOf(tracerouteTest.getAvgRtt())).append(",")
                        .append(tracerouteTest.getDestIp()).append(",")
                        .append(tracerouteTest.getDestIspName()).append(",")
                        .append(tracerouteTest.getDestHostName()).append(",")
                        .append('\n')
                        .flush();
            }
        } catch (IOException e) {
            Log.d(logTag, e.getMessage());
        }
    }

    /**
     * Writes the sample-based fields only when both sample lists are non-empty and the first radio
     * sample is non-null. After that it always attempts a closing line break, so each non-null
     * test yields one line.
     */
    private static void writeSpeedTestRow(FileWriter fileWriter, MeasurementSummary test,
            GeneralInfo genInfo) {
        if (fileWriter == null || test == null) {
            return;
        }
        try {
            SpeedTestResult speedTest = test.getNetworkSummary();
            List<RadioSample> radioSamples = speedTest.getRadio();
            List<LocationSample> locationSamples = speedTest.getLocations();
            // records without samples still end with the line break below
            if (radioSamples != null && !radioSamples.isEmpty() &&
                    locationSamples != null && !locationSamples.isEmpty()) {
                RadioSample radioSample = radioSamples.get(0);
                LocationSample locationSample = locationSamples.get(0);

                SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                        Locale.getDefault());
                // getSessionId is read as epoch milliseconds for device_time.
                String time = date_format.format(new Date(speedTest.getSessionId()));

                if (radioSample != null) {
                    // The technology column takes getSessionTag. The two cell id columns use the
                    // same split as the traceroute row, full value and remainder modulo 256, and
                    // the lte_ columns take the same radio getters in the same order.
                    fileWriter.append(time).append(",")
                            .append(speedTest.getSessionTag()).append(",")
                            .append(radioSample.getCellIdLong() != null ?
                                    String.valueOf(radioSample.getCellIdLong()) : null).append(",")
                            .append(radioSample.getCellIdLong() != null ?
                                    String.valueOf((radioSample.getCellIdLong() % 256)) : null).append(",")
                            .append(genInfo.getDeviceInfo().getMcc()).append("_")
                            .append(genInfo.getDeviceInfo().getMnc()).append(",")
                            .append(genInfo.getDeviceInfo().getImsi()).append(",")
                            .append(radioSample.getWifiSsid()).append(",")
                            .append(radioSample.getWifiBssid()).append(",")
                            .append(radioSample.getWifiIpAddress()).append(",")
                            .append(String.valueOf(radioSample.getWifiRssi())).append(",")
                            .append(String.valueOf(radioSample.getWifiLinkSpeed())).append(",")
                            .append(radioSample.getWifiCapabilities()).append(",")
                            .append(String.valueOf(radioSample.getWifiFrequency())).append(",")
                            .append(String.valueOf(radioSample.getSnr())).append(",")
                            .append(String.valueOf(radioSample.getSignalQuality())).append(",")
                            .append(String.valueOf(radioSample.getSignalLevel())).append(",")
                            .append(String.valueOf(radioSample.getPscPci())).append(",")
                            .append(String.valueOf(radioSample.getLacTac())).append(",")
                            .append(String.valueOf(radioSample.getCqi())).append(",")
                            .append(locationSample.getLocationProvider()).append(",")
                            .append(String.valueOf(locationSample.getLatitude())).append(",")
                            .append(String.valueOf(locationSample.getLongitude())).append(",")
                            .append(String.valueOf(locationSample.getAccuracy())).append(",")
                            .append(speedTest.getDlUlProtocol()).append(",")
                            .append(String.valueOf(speedTest.getDlAvgSpeed())).append(",")
                            .append(String.valueOf(speedTest.getDlBytes())).append(",")
                            .append(speedTest.getServerUrl()).append(",");
                    // Each list is joined with commas, its last character is cut off by substring,
                    // and the result is wrapped in double quotes so the inner commas stay inside
                    // one CSV field. For instance, a joined text of 10,20,30, would become the
                    // quoted field 10,20,30. The joined text must be at least one character long,
                    // since substring with end -1 throws StringIndexOutOfBoundsException, which
                    // the IOException handler does not catch.
                    String downloadSpeedListString = ListParser.joinWithDelimiter(
                            speedTest.getDlSpeedList(), ",");
                    fileWriter.append("\"").append(downloadSpeedListString
                            .substring(0, downloadSpeedListString.length() - 1)).
                            append("\"").append(",");
                    String downloadTimeListString = ListParser.joinWithDelimiter(
                            speedTest.getDlTimeList(), ",");
                    fileWriter.append("\"").append(downloadTimeListString
                            .substring(0, downloadTimeListString.length() - 1)).
                            append("\"").append(",");
                    // upload_url takes getUlUrl. The next column, named upload_technique in the
                    // header, takes getDlUlProtocol, the same value written earlier under
                    // protocol_used.
                    fileWriter.append(String.valueOf(speedTest.getUlAvgSpeed())).append(",")
                            .append(String.valueOf(speedTest.getUlBytes())).append(",")
                            .append(speedTest.getUlUrl()).append(",")
                            .append(speedTest.getDlUlProtocol()).append(",");
                    String uploadSpeedListString = ListParser.joinWithDelimiter(
                            speedTest.getUlSpeedList(), ",");
                    fileWriter.append("\"").append(uploadSpeedListString
                            .substring(0, uploadSpeedListString.length() - 1)).
                            append("\"").append(",");
                    String uploadTimeListString = ListParser.joinWithDelimiter(
                            speedTest.getUlTimeList(), ",");
                    fileWriter.append("\"").append(uploadTimeListString
                            .substring(0, uploadTimeListString.length() - 1)).
                            append("\"").append(",");
                    // getParallelStreams fills no_of_parallel_streams, and the quoted ping list
                    // after it fills ping_time.
                    fileWriter.append(String.valueOf(speedTest.getParallelStreams())).append(",");
                    String pingListString = ListParser.joinWithDelimiter(
                            speedTest.getPingList(), ",");
                    // The web download URLs pass through String.valueOf, so a null URL is written
                    // as null. Every field here, the last included, is followed by a comma,
                    // matching the trailing comma of the header.
                    fileWriter
                            .append("\"").append(pingListString
                            .substring(0, pingListString.length() - 1))
                            .append("\"").append(",")
                            .append(speedTest.getPingServerUrl()).append(",")
                            .append(String.valueOf(speedTest.getWebHttpDlTime())).append(",")
                            .append(String.valueOf(speedTest.getWebHttpDlSize())).append(",")
                            .append(String.valueOf(speedTest.getWebHttpDlUrl())).append(",")
                            .append(String.valueOf(speedTest.getWebHttpsDlTime())).append(",")
                            .append(String.valueOf(speedTest.getWebHttpsDlSize())).append(",")
                            .append(String.valueOf(speedTest.getWebHttpsDlUrl())).append(",");
                }
            }
        } catch (IOException e) {
            // A failure here leaves the row cut off wherever the write stopped; the line break
            // below is still attempted.
            Log.d(logTag, e.getMessage());
        }
        // This write has its own try, so an error while writing the fields above does not also
        // skip ending the line.
        try {
            fileWriter.append('\n').flush();
        } catch (IOException e) {
            Log.d(logTag, e.getMessage());
        }
    }

    /**
     * Reads getCallSummary and returns without writing when either sample list is null or empty.
     * All fields go out in one chained append that ends with a flush, so each row reaches the file
     * as soon as it is written.
     */
    private static void writeCallRow(FileWriter fileWriter, MeasurementSummary test,
            GeneralInfo genInfo) {
        if (fileWriter == null || test == null) {
            return;
        }
        try {
            MeasurementDetails callTest = test.getCallSummary();
            List<RadioSample> radioSamples = callTest.getRadio();
            List<LocationSample> locationSamples = callTest.getLocations();
            if (radioSamples == null || radioSamples.isEmpty() ||
                    locationSamples == null || locationSamples.isEmpty()) {
                return;
            }
            RadioSample radioSample = radioSamples.get(0);
            LocationSample locationSample = locationSamples.get(0);

            SimpleDateFormat date_format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm", Locale.getDefault());
            // getMeasurementId is read as epoch milliseconds and formatted to the minute for
            // device_time.
            String time = date_format.format(new Date(callTest.getMeasurementId()));

            // The technology column takes getKind. long_cell_id uses String.valueOf, which writes
            // null for a missing id, while cell_id is the remainder modulo 256 and is computed
            // only when the id is present.
            fileWriter.append(time).append(",")
                    .append(callTest.getKind()).append(",")
                    .append(String.valueOf(radioSample.getCellIdLong())).append(",")
                    .append(radioSample.getCellIdLong() != null ?
                            String.valueOf(radioSample.getCellIdLong() % 256) : null).append(",")
                    .append(genInfo.getDeviceInfo().getMcc()).append("_")
                    .append(genInfo.getDeviceInfo().getMnc()).append(",")
                    .append(genInfo.getDeviceInfo().getImsi()).append(",")
                    .append(radioSample.getWifiSsid()).append(",")
                    .append(radioSample.getWifiBssid()).append(",")
                    .append(radioSample.getWifiIpAddress()).append(",")
                    .append(String.valueOf(radioSample.getWifiRssi())).append(",")
                    .append(String.valueOf(radioSample.getWifiLinkSpeed())).append(",")
                    .append(radioSample.getWifiCapabilities()).append(",")
                    .append(String.valueOf(radioSample.getWifiFrequency())).append(",")
                    .append(String.valueOf(radioSample.getSnr())).append(",")
                    .append(String.valueOf(radioSample.getSignalQuality())).append(",")
                    .append(String.valueOf(radioSample.getSignalLevel())).append(",")
                    .append(String.valueOf(radioSample.getPscPci())).append(",")
                    .append(String.valueOf(radioSample.getLacTac())).append(",")
                    .append(String.valueOf(radioSample.getCqi())).append(",")
                    .append(locationSample.getLocationProvider()).append(",")
                    .append(String.valueOf(locationSample.getLatitude())).append(",")
                    .append(String.valueOf(locationSample.getLongitude())).append(",")
                    .append(String.valueOf(locationSample.getAccuracy())).append(",")
                    .append(String.valueOf(callTest.getStartTime())).append(",")
                    .append(String.valueOf(callTest.getEndTime())).append(",")
                    .append(String.valueOf(callTest.getTimezone())).append(",")
                    .append(String.valueOf(callTest.getCallDuration())).append(",")
                    .append(callTest.getCallEndType())
                    .append(",")
                    .append('\n')
                    .flush();
        } catch (IOException e) {
            Log.d(logTag, e.getMessage());
        }
    }
}
