/*
 * Collects one measurement session's results: download and upload throughput with byte counts,
 * timestamps and per-sample speed and time lists, ping statistics, HTTP and HTTPS download
 * timings, and the server and connection settings used. It also holds location and radio sample
 * lists, with separate automotive lists. Gson and Avro reflection read the fields under the
 * snake_case names in the annotations. sessionId and sessionTag have no @Expose and are marked
 * @AvroIgnore, so they are left out of the Avro record, and out of Gson output whenever Gson
 * excludes fields without @Expose.
 */
package com.ericsson.mbbmeasurement.database.model;

import androidx.room.ColumnInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.avro.reflect.AvroIgnore;
import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

public class SpeedTestResult {

  /**
   * The average speed is stored as given and is never computed from dlBytes and the timestamps, so
   * it can disagree with them.
   */
  @Expose
  @SerializedName("dl_avg_speed")
  @AvroName("dl_avg_speed")
  @Nullable
  private Float dlAvgSpeed;
  /**
   * As an Integer, dl_bytes cannot exceed 2,147,483,647 (about 2 GiB). The web download sizes
   * further down use Long instead.
   */
  @Expose
  @SerializedName("dl_bytes")
  @AvroName("dl_bytes")
  @Nullable
  private Integer dlBytes;
  /**
   * The start and end timestamps are separate boxed Longs. A duration such as 5000 - 1000 = 4000
   * needs both to be non-null before they are unboxed.
   */
  @Expose
  @SerializedName("dl_end_ts")
  @AvroName("dl_end_ts")
  @Nullable
  private Long dlEndTs;
  @Expose
  @SerializedName("dl_start_ts")
  @AvroName("dl_start_ts")
  @Nullable
  private Long dlStartTs;
  @ColumnInfo(
      name = "dl_url"
  )
  @Expose
  @SerializedName("dl_url")
  @AvroName("dl_url")
  @Nullable
  private String dlUrl;
  @Expose
  @SerializedName("ul_avg_speed")
  @AvroName("ul_avg_speed")
  @Nullable
  private Float ulAvgSpeed;
  @Expose
  @SerializedName("ul_bytes")
  @AvroName("ul_bytes")
  @Nullable
  private Integer ulBytes;
  @Expose
  @SerializedName("ul_end_ts")
  @AvroName("ul_end_ts")
  @Nullable
  private Long ulEndTs;
  @Expose
  @SerializedName("ul_start_ts")
  @AvroName("ul_start_ts")
  @Nullable
  private Long ulStartTs;
  @Expose
  @SerializedName("ul_url")
  @AvroName("ul_url")
  @Nullable
  private String ulUrl;

  /**
   * Because sessionId is excluded from the Avro schema, an object read back from Avro has it null
   * until setSessionId is called.
   */
  @AvroIgnore
  @Nullable
  private Long sessionId;

  /**
   * The per-sample lists are held by reference. Each setter stores the caller's list itself, and
   * each getter returns that same list, so later changes to it show up here and in any later
   * serialization.
   */
  @Expose
  @SerializedName("dl_speed_list")
  @AvroName("dl_speed_list")
  @Nullable
  private List<Float> dlSpeedList;
  @Expose
  @SerializedName("ul_speed_list")
  @AvroName("ul_speed_list")
  @Nullable
  private List<Float> ulSpeedList;
  @Expose
  @SerializedName("dl_time_list")
  @AvroName("dl_time_list")
  @Nullable
  private List<Long> dlTimeList;
  @Expose
  @SerializedName("ul_time_list")
  @AvroName("ul_time_list")
  @Nullable
  private List<Long> ulTimeList;

  /**
   * Like sessionId, sessionTag is excluded from Avro, so it comes back null from an Avro read
   * until it is set again.
   */
  @AvroIgnore
  @Nullable
  private String sessionTag;

  @Expose
  @SerializedName("start_time")
  @AvroName("start_time")
  @Nullable
  private Long startTime;
  @Expose
  @SerializedName("end_time")
  @AvroName("end_time")
  @Nullable
  private Long endTime;
  /**
   * timeZone is written under the short key tz. Renaming the Java field keeps the output the same,
   * while changing the annotations changes the key in both formats.
   */
  @Expose
  @SerializedName("tz")
  @AvroName("tz")
  @Nullable
  private Integer timeZone;
  @Expose
  @SerializedName("service_provider")
  @AvroName("service_provider")
  @Nullable
  private String serviceProvider;
  /**
   * Location and radio samples are kept in two pairs of lists, one plain and one automotive. Each
   * list has its own key and setter, so filling one pair never touches the other.
   */
  @Expose
  @SerializedName("locations")
  @AvroName("locations")
  @Nullable
  private List<LocationSample> locations;
  @Expose
  @SerializedName("radio")
  @AvroName("radio")
  @Nullable
  private List<RadioSample> radio;
  @Expose
  @SerializedName("locations_automotive")
  @AvroName("locations_automotive")
  @Nullable
  private List<LocationSample> locationsAutomotive;
  @Expose
  @SerializedName("radio_automotive")
  @AvroName("radio_automotive")
  @Nullable
  private List<RadioSample> radioAutomotive;

  /**
   * The test settings (connections mode, stream count, server name and URL, protocol) are stored
   * as given, with no validation or defaults.
   */
  @Expose
  @SerializedName("connections_mode")
  @AvroName("connections_mode")
  @Nullable
  private String connectionsMode;
  @Expose
  @SerializedName("parallel_streams")
  @AvroName("parallel_streams")
  @Nullable
  private Integer parallelStreams;
  @Expose
  @SerializedName("server_name")
  @AvroName("server_name")
  @Nullable
  private String serverName;
  @Expose
  @SerializedName("server_url")
  @AvroName("server_url")
  @Nullable
  private String serverUrl;
  @Expose
  @SerializedName("dl_ul_protocol")
  @AvroName("dl_ul_protocol")
  @Nullable
  private String dlUlProtocol;


  /**
   * avgPing and jitter are Long while packetLoss is Float. None of them is computed from pingList,
   * so all four are set independently and can disagree.
   */
  @Expose
  @SerializedName("avg_ping")
  @AvroName("avg_ping")
  @Nullable
  private Long avgPing;
  @Expose
  @SerializedName("jitter")
  @AvroName("jitter")
  @Nullable
  private Long jitter;
  @Expose
  @SerializedName("packet_loss")
  @AvroName("packet_loss")
  @Nullable
  private Float packetLoss;
  @Expose
  @SerializedName("ping_list")
  @AvroName("ping_list")
  @Nullable
  private List<Long> pingList;
  @Expose
  @SerializedName("ping_server_url")
  @AvroName("ping_server_url")
  @Nullable
  private String pingServerUrl;


  /**
   * HTTP and HTTPS downloads each get a size, URL, start and end timestamps, and a Double time.
   * The time is stored separately and is never derived from the timestamps.
   */
  @Expose
  @SerializedName("web_http_dl_size")
  @AvroName("web_http_dl_size")
  @Nullable
  private Long webHttpDlSize;
  @Expose
  @SerializedName("web_http_dl_url")
  @AvroName("web_http_dl_url")
  @Nullable
  private String webHttpDlUrl;
  @Expose
  @SerializedName("web_http_start_ts")
  @AvroName("web_http_start_ts")
  @Nullable
  private Long webHttpStartTs;
  @Expose
  @SerializedName("web_http_end_ts")
  @AvroName("web_http_end_ts")
  @Nullable
  private Long webHttpEndTs;
    /**
     * The two download times are Double, which keeps about 15 significant digits, against about 7
     * for the Float speeds elsewhere in the class.
     */
    @Expose
    @SerializedName("web_http_dl_time")
    @AvroName("web_http_dl_time")
    @Nullable
    private Double webHttpDlTime;

  @Expose
  @SerializedName("web_https_dl_time")
  @AvroName("web_https_dl_time")
  @Nullable
  private Double webHttpsDlTime;
  @Expose
  @SerializedName("web_https_dl_size")
  @AvroName("web_https_dl_size")
  @Nullable
  private Long webHttpsDlSize;
  @Expose
  @SerializedName("web_https_dl_url")
  @AvroName("web_https_dl_url")
  @Nullable
  private String webHttpsDlUrl;
  @Expose
  @SerializedName("web_https_start_ts")
  @AvroName("web_https_start_ts")
  @Nullable
  private Long webHttpsStartTs;
  @Expose
  @SerializedName("web_https_end_ts")
  @AvroName("web_https_end_ts")
  @Nullable
  private Long webHttpsEndTs;


  public Integer getUlBytes() {
    return ulBytes;
  }
  public Long getUlEndTs() {
    return ulEndTs;
  }
  public List<Float> getUlSpeedList() {
    return ulSpeedList;
  }
  public Long getUlStartTs() {
    return ulStartTs;
  }
  public List<Long> getUlTimeList() {
    return ulTimeList;
  }
  public String getUlUrl() {
    return ulUrl;
  }

  public Long getWebHttpDlSize() {
    return webHttpDlSize;
  }
    public Double getWebHttpDlTime() {
        return webHttpDlTime;
    }

  public String getWebHttpDlUrl() {
    return webHttpDlUrl;
  }
  public String getWebHttpsDlUrl() {
    return webHttpsDlUrl;
  }
  public Long getWebHttpsDlSize() {
    return webHttpsDlSize;
  }
    public Double getWebHttpsDlTime() {
        return webHttpsDlTime;
    }
  public void setDlAvgSpeed(Float dlAvgSpeed) {
    this.dlAvgSpeed = dlAvgSpeed;
  }
  public void setParallelStreams(Integer parallelStreams) {
    this.parallelStreams = parallelStreams;
  }

  public void setTimeZone(Integer timeZone) {
    this.timeZone = timeZone;
  }

  public void setDlStartTs(Long dlStartTs) {
    this.dlStartTs = dlStartTs;
  }


  public void setEndTime(Long endTime) {
    this.endTime = endTime;
  }

  /**
   * The getter returns the boxed value, which is null when never set. Unboxing it directly, for
   * example in a float comparison, throws NullPointerException.
   */
  public Float getDlAvgSpeed() {
    return dlAvgSpeed;
  }
  public void setStartTime(Long startTime) {
    this.startTime = startTime;
  }

  public Long getDlEndTs() {
    return dlEndTs;
  }

  public void setUlUrl(String ulUrl) {
    this.ulUrl = ulUrl;
  }

  public Long getDlStartTs() {
    return dlStartTs;
  }
  /**
   * The web download start and end timestamps have setters here but no getters, so these values
   * are only read back through serialization.
   */
  public void setWebHttpEndTs(Long webHttpEndTs) {
    this.webHttpEndTs = webHttpEndTs;
  }
  public String getDlUlProtocol() {
    return dlUlProtocol;
  }
  public String getDlUrl() {
    return dlUrl;
  }

  public Long getEndTime() {
    return endTime;
  }

  public Long getJitter() {
    return jitter;
  }
  public List<LocationSample> getLocations() {
    return locations;
  }
  public Float getPacketLoss() {
    return packetLoss;
  }
  public Integer getParallelStreams() {
    return parallelStreams;
  }
  public List<Long> getPingList() {
    return pingList;
  }

  public String getPingServerUrl() {
    return pingServerUrl;
  }
  public List<RadioSample> getRadio() {
    return radio;
  }
  public String getServerName() {
    return serverName;
  }
  public String getServerUrl() {
    return serverUrl;
  }
  public Long getStartTime() {
    return startTime;
  }

  public String getSessionTag() {
    return sessionTag;
  }

  public Float getUlAvgSpeed() {
    return ulAvgSpeed;
  }

  public void setDlBytes(Integer dlBytes) {
    this.dlBytes = dlBytes;
  }

  public void setDlUlProtocol(String dlUlProtocol) {
    this.dlUlProtocol = dlUlProtocol;
  }
  public void setDlUrl(String dlUrl) {
    this.dlUrl = dlUrl;
  }
  public void setUlBytes(Integer ulBytes) {
    this.ulBytes = ulBytes;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public void setServerUrl(String serverUrl) {
    this.serverUrl = serverUrl;
  }
  public void setServiceProvider(String serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  public void setUlEndTs(Long ulEndTs) {
    this.ulEndTs = ulEndTs;
  }
  public void setUlStartTs(Long ulStartTs) {
    this.ulStartTs = ulStartTs;
  }
  public void setWebHttpDlSize(Long webHttpDlSize) {
    this.webHttpDlSize = webHttpDlSize;
  }

  public void setWebHttpsDlUrl(String webHttpsDlUrl) {
    this.webHttpsDlUrl = webHttpsDlUrl;
  }
  public void setWebHttpStartTs(Long webHttpStartTs) {
    this.webHttpStartTs = webHttpStartTs;
  }
  public void setWebHttpsDlSize(Long webHttpsDlSize) {
    this.webHttpsDlSize = webHttpsDlSize;
  }
  public void setWebHttpsEndTs(Long webHttpsEndTs) {
    this.webHttpsEndTs = webHttpsEndTs;
  }
  public void setWebHttpsStartTs(Long webHttpsStartTs) {
    this.webHttpsStartTs = webHttpsStartTs;
  }

  public void setConnectionsMode(String connectionsMode) {
    this.connectionsMode = connectionsMode;
  }
  public void setPacketLoss(Float packetLoss) {
    this.packetLoss = packetLoss;
  }
  public void setDlEndTs(Long dlEndTs) {
    this.dlEndTs = dlEndTs;
  }
  public String getConnectionsMode() {
    return connectionsMode;
  }

  public void setLocations(List<LocationSample> locations) {
    this.locations = locations;
  }
  public void setJitter(Long jitter) {
    this.jitter = jitter;
  }
  public Integer getDlBytes() {
    return dlBytes;
  }

  public void setUlSpeedList(List<Float> ulSpeedList) {
    this.ulSpeedList = ulSpeedList;
  }

  public List<Float> getDlSpeedList() {
    return dlSpeedList;
  }

  public void setWebHttpDlUrl(String webHttpDlUrl) {
    this.webHttpDlUrl = webHttpDlUrl;
  }
  public List<Long> getDlTimeList() {
    return dlTimeList;
  }

  public void setAvgPing(Long avgPing) {
    this.avgPing = avgPing;
  }

  public void setWebHttpsDlTime(Double webHttpsDlTime) {
    this.webHttpsDlTime = webHttpsDlTime;
  }

  public void setUlAvgSpeed(Float ulAvgSpeed) {
    this.ulAvgSpeed = ulAvgSpeed;
  }

  public void setPingServerUrl(String pingServerUrl) {
    this.pingServerUrl = pingServerUrl;
  }
  public Long getSessionId() {
    return sessionId;
  }

  public void setPingList(List<Long> pingList) {
    this.pingList = pingList;
  }

  public void setRadio(List<RadioSample> radio) {
    this.radio = radio;
  }

  public void setSessionTag(String sessionTag) {
    this.sessionTag = sessionTag;
  }

  public void setUlTimeList(List<Long> ulTimeList) {
    this.ulTimeList = ulTimeList;
  }

  public void setWebHttpDlTime(Double webHttpDlTime) {
    this.webHttpDlTime = webHttpDlTime;
  }

  public void setSessionId(Long sessionId) {
    this.sessionId = sessionId;
  }
  public Long getAvgPing() {
    return avgPing;
  }
  public void setDlTimeList(List<Long> dlTimeList) {
    this.dlTimeList = dlTimeList;
  }
  public List<LocationSample> getLocationsAutomotive() {
    return locationsAutomotive;
  }
  public List<RadioSample> getRadioAutomotive() {
    return radioAutomotive;
  }
  public void setDlSpeedList(List<Float> dlSpeedList) {
    this.dlSpeedList = dlSpeedList;
  }
  public void setLocationsAutomotive(List<LocationSample> locationsAutomotive) {
    this.locationsAutomotive = locationsAutomotive;
  }
  public void setRadioAutomotive(List<RadioSample> radioAutomotive) {
    this.radioAutomotive = radioAutomotive;
  }

}
