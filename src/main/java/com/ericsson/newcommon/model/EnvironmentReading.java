/*
 * Holds a location with optional temperature and pressure values, which Gson writes under the
 * names given in SerializedName. Values are set once in the constructor and read only through
 * getters; the Float fields may be null.
 */
package com.ericsson.newcommon.model;

import android.location.Location;
import com.google.gson.annotations.SerializedName;

public class EnvironmentReading {

    @SerializedName(value = "location")
    private Location location;

    @SerializedName(value = "pressure")
    private Float pressure;

    @SerializedName(value = "temperature")
    private Float temperature;

    /**
     * Parameter order is location, temperature, then pressure; both readings are Float, so
     * swapping them still compiles.
     */
    public EnvironmentReading(
            Location location,
            Float temperature,
            Float pressure
    ) {
        this.temperature = temperature;
        this.pressure = pressure;
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public Float getPressure() {
        return pressure;
    }

    public Float getTemperature() {
        return temperature;
    }
}
