/*
 * Holds an app version and an activation code, and is created only through AppInfoBuilder, because
 * the class has no public constructor. The builder's chained with-calls collect the values and
 * build() copies them into a new AppInfo. A value that is never set stays null, and both
 * annotations allow that.
 */
package com.ericsson.mbbmeasurement.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

public class AppInfo {

    public static class AppInfoBuilder{

        private String appVersion;
        private String activationCode;

        public AppInfoBuilder() {
        }

        public AppInfoBuilder withActivationCode(String activationCode){
            this.activationCode = activationCode;
            return this;
        }

        public AppInfoBuilder withAppVersion(String appVersion){
            this.appVersion = appVersion;
            return this;
        }

        /**
         * Each call creates a new AppInfo from the builder's current values, so one builder can
         * produce several independent instances.
         */
        public AppInfo build(){
            return new AppInfo(this);
        }
    }

    private AppInfo(AppInfoBuilder appInfoBuilder){
        this.appVersion = appInfoBuilder.appVersion;
        this.activationCode = appInfoBuilder.activationCode;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    @Expose
    @SerializedName("app_version")
    @Nullable
    @AvroName("app_version")
    private String appVersion;

    @Expose
    @SerializedName("activation_code")
    @Nullable
    @AvroName("activation_code")
    private String activationCode;

}
