/*
 * Describes the measuring device and its subscription: brand, model, OS version, handset and SIM
 * identifiers, network codes, screen size, operator and country. Instances are usually assembled
 * through DeviceInfoBuilder, whose chained with-calls fill a builder that the private constructor
 * copies field by field. A public no-argument constructor and four setters also let code create an
 * empty instance and fill in the DRM hash, IMSI, MCC and MNC afterwards. Every field reaches Gson
 * and Avro under the snake_case name in its annotations, so those strings, not the Java names,
 * form the output keys.
 */
package com.ericsson.mbbmeasurement.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

public class DeviceInfo {

    /**
     * The builder's fields mirror the outer fields. Any that no with-call sets stay null, and the
     * two screen sizes stay 0 because they are int.
     */
    public static class DeviceInfoBuilder{

        private String brand;
        private String modelNumber;
        private String osVersion;
        private String imei;
        private String imsi;
        private String iccId;
        private String mediaDrmIdHash;
        private String mcc;
        private String mnc;
        private int screenWidth;
        private int screenHeight;
        private String operator;
        private String country;

        public DeviceInfoBuilder() {
        }

        public DeviceInfoBuilder withBrand(String brand){
            this.brand =  brand;
            return this;
        }

        public DeviceInfoBuilder withModelNumber(String modelNumber){
            this.modelNumber = modelNumber;
            return this;
        }

        public DeviceInfoBuilder withMnc(String mnc){
            this.mnc = mnc;
            return this;
        }

        public DeviceInfoBuilder withOsVersion(String osVersion){
            this.osVersion = osVersion;
            return this;
        }

        public DeviceInfoBuilder withImei(String imei){
            this.imei = imei;
            return this;
        }

        public DeviceInfoBuilder withImsi(String imsi){
            this.imsi = imsi;
            return this;
        }

        public DeviceInfoBuilder withMediaDrmIdHash(String mediaDrmIdHash){
            this.mediaDrmIdHash = mediaDrmIdHash;
            return this;
        }

        public DeviceInfoBuilder withIccId(String iccId){
            this.iccId = iccId;
            return this;
        }

        public DeviceInfoBuilder withMcc(String mcc){
            this.mcc = mcc;
            return this;
        }

        public DeviceInfoBuilder withCountry(String country){
            this.country = country;
            return this;
        }

        public DeviceInfoBuilder withScreenHeight(int screenHeight){
            this.screenHeight = screenHeight;
            return this;
        }

        public DeviceInfoBuilder withScreenWidth(int screenWidth){
            this.screenWidth = screenWidth;
            return this;
        }

        public DeviceInfoBuilder withOperator(String operator){
            this.operator = operator;
            return this;
        }

        /**
         * Each call creates a new DeviceInfo from the current builder values, so later with-calls
         * on the same builder do not change instances already built.
         */
        public DeviceInfo build(){
            return new DeviceInfo(this);
        }

    }

    /**
     * Copies all thirteen builder values. A field added to the builder must also be copied here,
     * or it silently keeps its default of null or 0.
     */
    private DeviceInfo(DeviceInfoBuilder deviceInfoBuilder) {
        this.brand = deviceInfoBuilder.brand;
        this.modelNumber = deviceInfoBuilder.modelNumber;
        this.osVersion = deviceInfoBuilder.osVersion;
        this.imei = deviceInfoBuilder.imei;
        this.imsi = deviceInfoBuilder.imsi;
        this.mediaDrmIdHash = deviceInfoBuilder.mediaDrmIdHash;
        this.mcc = deviceInfoBuilder.mcc;
        this.mnc = deviceInfoBuilder.mnc;
        this.iccId = deviceInfoBuilder.iccId;
        this.screenWidth = deviceInfoBuilder.screenWidth;
        this.screenHeight = deviceInfoBuilder.screenHeight;
        this.operator = deviceInfoBuilder.operator;
        this.country = deviceInfoBuilder.country;
    }

    public String getBrand() {
        return brand;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMediaDrmIdHash() {
        return mediaDrmIdHash;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public String getOperator() {
        return operator;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Only the DRM hash, IMSI, MNC and MCC have setters, so the other values can be set in code
     * only through the builder.
     */
    public void setMediaDrmIdHash(String mediaDrmIdHash) {
        this.mediaDrmIdHash = mediaDrmIdHash;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    /**
     * Leaves every String null and both screen sizes 0. Together with the four setters, it lets
     * code fill an instance without the builder.
     */
    public DeviceInfo() {
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    /**
     * The SerializedName and AvroName strings are the keys in the serialized output. Expose marks
     * the field for Gson instances configured to include only exposed fields.
     */
    @Expose
    @SerializedName("brand")
    @Nullable
    @AvroName("brand")
    private String brand;

    @Expose
    @SerializedName("model_number")
    @Nullable
    @AvroName("model_number")
    private String modelNumber;

    @Expose
    @SerializedName("os_version")
    @Nullable
    @AvroName("os_version")
    private String osVersion;

    @Expose
    @SerializedName("imei")
    @Nullable
    @AvroName("imei")
    private String imei;

    @Expose
    @SerializedName("imsi")
    @Nullable
    @AvroName("imsi")
    private String imsi;

    @Expose
    @SerializedName("media_drm_id_hash")
    @Nullable
    @AvroName("media_drm_id_hash")
    private String mediaDrmIdHash;

    @Expose
    @SerializedName("mcc")
    @Nullable
    @AvroName("mcc")
    private String mcc;

    @Expose
    @SerializedName("mnc")
    @Nullable
    @AvroName("mnc")
    private String mnc;

    @Expose
    @SerializedName("icc_id")
    @Nullable
    @AvroName("icc_id")
    private String iccId;

    /**
     * A primitive int, so an unset width holds 0 and is written as 0 rather than as null, even
     * though it is marked Nullable.
     */
    @Expose
    @SerializedName("screen_width")
    @Nullable
    @AvroName("screen_width")
    private int screenWidth;

    @Expose
    @SerializedName("screen_height")
    @Nullable
    @AvroName("screen_height")
    private int screenHeight;

    @Expose
    @SerializedName("operator")
    @Nullable
    @AvroName("operator")
    private String operator;

    @Expose
    @SerializedName("country")
    @Nullable
    @AvroName("country")
    private String country;
}
