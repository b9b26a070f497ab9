/*
 * Holds six nullable Long counters, one for each video resolution tier from 2160p down to sd and
 * ld, for Gson JSON output and Avro reflect serialization. Each field uses the same snake_case key
 * in @SerializedName and @AvroName, so both formats share one set of names.
 */
package com.ericsson.mbbmeasurement.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

public class AccumulatedVideoTime {

  @Expose
  @SerializedName("accum_time_2160p")
  @AvroName("accum_time_2160p")
  @Nullable
  private Long accumTime2160p;
  @Expose
  @SerializedName("accum_time_1440p")
  @AvroName("accum_time_1440p")
  @Nullable
  private Long accumTime1440p;
  @Expose
  @SerializedName("accum_time_1080p")
  @AvroName("accum_time_1080p")
  @Nullable
  private Long accumTime1080p;
  @Expose
  @SerializedName("accum_time_720p")
  @AvroName("accum_time_720p")
  @Nullable
  private Long accumTime720p;
  @Expose
  @SerializedName("accum_time_sd")
  @AvroName("accum_time_sd")
  @Nullable
  private Long accumTimeSd;
  @Expose
  @SerializedName("accum_time_ld")
  @AvroName("accum_time_ld")
  @Nullable
  private Long accumTimeLd;

  /**
   * The setters take a primitive long, so the value is boxed on assignment and a field cannot be
   * reset to null through them.
   */
  public void setAccumTime1080p(long accumTime1080p) {
    this.accumTime1080p = accumTime1080p;
  }

  public void setAccumTime1440p(long accumTime1440p) {
    this.accumTime1440p = accumTime1440p;
  }

  public void setAccumTime2160p(long accumTime2160p) {
    this.accumTime2160p = accumTime2160p;
  }

  public void setAccumTime720p(long accumTime720p) {
    this.accumTime720p = accumTime720p;
  }
  public void setAccumTimeLd(long accumTimeLd) {
    this.accumTimeLd = accumTimeLd;
  }
  public void setAccumTimeSd(long accumTimeSd) {
    this.accumTimeSd = accumTimeSd;
  }
}
