package com.ericsson.newcommon.model;

import android.location.Location;
import c.c.b.z.c_2;

public class EnvironmentReading {

    @c_2(value = "location")
    private Location location;

    @c_2(value = "pressure")
    private Float pressure;

    @c_2(value = "temperature")
    private Float temperature;

    /**
     * Argument order is location, temperature, pressure, unlike the field order; pressure and
     * temperature are boxed and may be null.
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
