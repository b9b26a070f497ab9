/*
 * Carries a single version string, serialized under the key version by Gson and Avro reflection.
 */
package com.ericsson.mbbmeasurement.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

public class VersionInfo {

  /**
   * The field starts as 1.0 on construction, and setVersion can replace it with any value,
   * including null.
   */
  @Expose
  @SerializedName("version")
  @AvroName("version")
  @Nullable
  private String version = "1.0";

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }
}
