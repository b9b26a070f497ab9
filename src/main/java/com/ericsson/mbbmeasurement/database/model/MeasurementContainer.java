/*
 * Joins one measurement summary with the general info it belongs to, forming the data part of a
 * MeasurementData. It can be made through MeasurementContainerBuilder, which sets both parts
 * before build(), or through the public no-argument constructor and the two setters. Either part
 * may stay null, which both annotations permit.
 */
package com.ericsson.mbbmeasurement.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

public class MeasurementContainer {

    public static class MeasurementContainerBuilder{

        private GeneralInfo general;
        private MeasurementSummary measurementSummary;

        public MeasurementContainerBuilder(){

        }

        public MeasurementContainerBuilder withGeneral(GeneralInfo general){
            this.general = general;
            return this;
        }

        public MeasurementContainerBuilder withMeasurementSummary(MeasurementSummary measurementSummary){
            this.measurementSummary = measurementSummary;
            return this;
        }

        /**
         * Each call creates a new container holding the builder's current references.
         */
        public MeasurementContainer build(){
            return new MeasurementContainer(this);
        }

    }

    /**
     * Stores the same GeneralInfo and MeasurementSummary references the builder held, not copies,
     * so later changes to those objects show up through this container.
     */
    private MeasurementContainer(MeasurementContainerBuilder measurementContainerBuilder) {

        this.general = measurementContainerBuilder.general;
        this.measurementSummary = measurementContainerBuilder.measurementSummary;

    }

    public GeneralInfo getGeneral() {
        return general;
    }

    public MeasurementSummary getMeasurementSummary() {
        return measurementSummary;
    }

    public void setMeasurementSummary(MeasurementSummary measurementSummary) {
        this.measurementSummary = measurementSummary;
    }

    public MeasurementContainer() {
    }

    public void setGeneral(GeneralInfo general) {
        this.general = general;
    }

    @Expose
    @SerializedName("general")
    @Nullable
    @AvroName("general")
    private GeneralInfo general;

    @Expose
    @SerializedName("measurement_summary")
    @Nullable
    @AvroName("measurement_summary")
    private MeasurementSummary measurementSummary;

}
