/*
 * Represents one traceroute hop: its number, round-trip time, IP address, ISP name and host name.
 * Gson and Avro reflection serialize it under snake_case keys.
 */
package com.ericsson.mbbmeasurement.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

public class TracerouteHop {
  @Expose
  @SerializedName("hop_no")
  @AvroName("hop_no")
  @Nullable
  private int hopNo;

  @Expose
  @SerializedName("rtt")
  @AvroName("rtt")
  @Nullable
  private long rtt;

  @Expose
  @SerializedName("ip")
  @AvroName("ip")
  @Nullable
  private String ip;

  @Expose
  @SerializedName("isp_name")
  @AvroName("isp_name")
  @Nullable
  private String ispName;

  @Expose
  @SerializedName("host_name")
  @AvroName("host_name")
  @Nullable
  private String hostName;


  public int getHopNo() {
    return hopNo;
  }
  public void setIp(String ip) {
    this.ip = ip;
  }

  public String getIp() {
    return ip;
  }
  public long getRtt() {
    return rtt;
  }
  public void setHopNo(int hopNo) {
    this.hopNo = hopNo;
  }
  public String getHostName() {
    return hostName;
  }
  public void setIspName(String ispName) {
    this.ispName = ispName;
  }
  public void setRtt(long rtt) {
    this.rtt = rtt;
  }

  public void setHostName(String hostName) {
    this.hostName = hostName;
  }
}
