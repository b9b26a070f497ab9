/*
 * Wraps a MeasurementContainer and a VersionInfo into one record, which UploadMeasurementsTask
 * places in the map it sends. Keep stops code shrinking from removing or renaming the class, whose
 * fields the serializers read by reflection.
 */
package com.ericsson.mbbmeasurement.database.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

/**
 * The MeasurementData class is the top level record that is uploaded.
 * It holds the MeasurementContainer in its "data" part and the VersionInfo
 * in its "properties" part.
 */
@Keep
public class MeasurementData {

    public static class MeasurementDataBuilder{

        private MeasurementContainer data;
        private VersionInfo properties;

        public MeasurementDataBuilder() {
        }

        public MeasurementDataBuilder withData(MeasurementContainer data){
            this.data = data;
            return this;
        }

        public MeasurementDataBuilder withProperties(VersionInfo properties){
            this.properties = properties;
            return this;
        }

        public MeasurementData build(){
            return new MeasurementData(this);
        }

    }

    /**
     * There is no no-argument constructor and no setter, so every instance comes from a builder
     * and its two parts are fixed once built. A builder that had no with-call yields both parts
     * null.
     */
    public MeasurementData(MeasurementDataBuilder measurementDataBuilder) {
        this.data = measurementDataBuilder.data;
        this.properties = measurementDataBuilder.properties;
    }

    public MeasurementContainer getData() {
        return data;
    }

    public VersionInfo getProperties() {
        return properties;
    }

    @Expose
    @SerializedName("data")
    @Nullable
    @AvroName("data")
    private MeasurementContainer data;

    @Expose
    @SerializedName("properties")
    @Nullable
    @AvroName("properties")
    private VersionInfo properties;
}
