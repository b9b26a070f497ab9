package com.ericsson.mbbmeasurement.database.model;

import c.c.b.z.a_2;
import c.c.b.z.c_2;

import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

public class DeviceInfo {

    /**
     * Builder for device details. Unset screen sizes default to 0, not null, because they are
     * plain ints.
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
        /**
         * Width and height are primitive ints, so 0 is the value when they are unknown.
         */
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

        public DeviceInfo build(){
            return new DeviceInfo(this);
        }

    }

    /**
     * Every builder field is copied here, so a new field must be added both here and in the
     * builder.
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
     * Only the identifiers and the network codes have setters, so they can be changed after
     * building; the other fields are fixed.
     */
    public void setMediaDrmIdHash(String mediaDrmIdHash) {
        this.mediaDrmIdHash = mediaDrmIdHash;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    /**
     * This empty constructor is needed to rebuild the object when it is read back from storage.
     */
    public DeviceInfo() {
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    @a_2
    @c_2("brand")
    @Nullable
    @AvroName("brand")
    private String brand;

    @a_2
    @c_2("model_number")
    @Nullable
    @AvroName("model_number")
    private String modelNumber;

    @a_2
    @c_2("os_version")
    @Nullable
    @AvroName("os_version")
    private String osVersion;

    /**
     * The hardware and SIM identifiers are sent as given, with no change made in this class.
     */
    @a_2
    @c_2("imei")
    @Nullable
    @AvroName("imei")
    private String imei;

    @a_2
    @c_2("imsi")
    @Nullable
    @AvroName("imsi")
    private String imsi;

    @a_2
    @c_2("media_drm_id_hash")
    @Nullable
    @AvroName("media_drm_id_hash")
    private String mediaDrmIdHash;

    @a_2
    @c_2("mcc")
    @Nullable
    @AvroName("mcc")
    private String mcc;

    @a_2
    @c_2("mnc")
    @Nullable
    @AvroName("mnc")
    private String mnc;

    @a_2
    @c_2("icc_id")
    @Nullable
    @AvroName("icc_id")
    private String iccId;

    @a_2
    @c_2("screen_width")
    @Nullable
    @AvroName("screen_width")
    private int screenWidth;

    @a_2
    @c_2("screen_height")
    @Nullable
    @AvroName("screen_height")
    private int screenHeight;

    @a_2
    @c_2("operator")
    @Nullable
    @AvroName("operator")
    private String operator;

    @a_2
    @c_2("country")
    @Nullable
    @AvroName("country")
    private String country;
}
