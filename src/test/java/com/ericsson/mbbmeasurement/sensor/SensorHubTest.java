/*
 * Checks that one pressure event sent through Robolectric's SensorManager reaches a SensorReader
 * registered with the shared SensorHub. A barometer is added to the shadow manager before the
 * reader is registered, so the hub has a pressure sensor to listen on.
 */
package com.ericsson.mbbmeasurement.sensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.ericsson.android.network.common.model.sensor.SensorType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorHubTest {

    @Test
    public void pressureReadingReachesTheReader() {
        Application app = RuntimeEnvironment.getApplication();
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        shadowOf(sensorManager).addSensor(barometer);
        List<Float> readings = new ArrayList<>();
        SensorHub.getInstance(app).addListeners(new SensorReader[] {new SensorReader() {
            @Override public void onSensorEvent(SensorEvent event) { readings.add(event.values[0]); }
            @Override public SensorType getSensorType() { return SensorType.PRESSURE; }
        }});

        // The shadow delivers the event to every listener registered with it, so the hub must
        // already be registered by the time this runs.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(barometer).setValues(new float[] {1013.25f})
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());

        // Exactly one reading equal to the value sent; a repeated delivery would lengthen the list
        // and fail the check.
        assertEquals(List.of(1013.25f), readings);
    }
}
