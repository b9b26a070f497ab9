package com.ericsson.mbbmeasurement.database.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.avro.reflect.AvroIgnore;
import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

/**
 * The GeneralInfo holds the device info and the app info of a measurement.
 * It is stored by Room in the "general" table and is also serialized as the
 * "general" part of the uploaded data.
 */
@Entity(tableName = "general")
public class GeneralInfo {

    public static class GeneralInfoBuilder {

        private DeviceInfo deviceInfo;
        private AppInfo appInfo;

        public GeneralInfoBuilder() {

        }

        public GeneralInfoBuilder withDeviceInfo(DeviceInfo deviceInfo){
            this.deviceInfo = deviceInfo;
            return this;
        }

        public GeneralInfoBuilder withAppInfo(AppInfo appInfo){
            this.appInfo = appInfo;
            return this;
        }

        public GeneralInfo build(){
            return new GeneralInfo(this);
        }
    }

    public GeneralInfo() {

    }

    /**
     * The builder path leaves generalId at 0, which Room's autoGenerate treats as unset, so
     * inserting the object creates a new key.
     */
    private GeneralInfo(GeneralInfoBuilder generalInfoBuilder) {
        this.deviceInfo = generalInfoBuilder.deviceInfo;
        this.appInfo = generalInfoBuilder.appInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public long getGeneralId() {
        return generalId;
    }

    public void setGeneralId(long generalId) {
        this.generalId = generalId;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * Used only locally. It has no Expose annotation, AvroIgnore drops it from the Avro record,
     * and it serves only to link rows inside the database.
     */
    @PrimaryKey(autoGenerate = true)
    @AvroIgnore
    @ColumnInfo(name = "general_id")
    private long generalId;

    /**
     * The Room column is named deviceInfo while the app column below is app_info, so queries must
     * use these names exactly as written.
     */
    @Expose
    @SerializedName("device_info")
    @Nullable
    @AvroName("device_info")
    @ColumnInfo(name = "deviceInfo")
    private DeviceInfo deviceInfo;

    @Expose
    @SerializedName("app_info")
    @Nullable
    @AvroName("app_info")
    @ColumnInfo(name = "app_info")
    private AppInfo appInfo;
}
