/*
 * Rebuilds an android.location.Location from the flat JSON object that LocationSerializer writes,
 * reading the keys prov, lat, lng, alt, speed, accuracy, bearing and time and applying them
 * through the Location setters.
 */
package com.ericsson.mbbmeasurement.util.gson;

import android.location.Location;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Custom json gson object deserializer for standard android location sample objects
 */
public class LocationDeserializer implements JsonDeserializer<Location> {

    @Override
    public Location deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Every key must be present: JsonObject.get returns null for a missing key, and the
        // following getAs call then throws. Input that is not a JSON object fails already at
        // getAsJsonObject.
        String provider = json.getAsJsonObject().get("prov").getAsString();
        double latitude = json.getAsJsonObject().get("lat").getAsDouble();
        double longitude = json.getAsJsonObject().get("lng").getAsDouble();
        double altitude = json.getAsJsonObject().get("alt").getAsDouble();
        float speed = json.getAsJsonObject().get("speed").getAsFloat();
        float accuracy = json.getAsJsonObject().get("accuracy").getAsFloat();
        float bearing = json.getAsJsonObject().get("bearing").getAsFloat();
        long time = json.getAsJsonObject().get("time").getAsLong();

        // The provider goes into the constructor; any Location data not carried in the JSON keeps
        // its default value.
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setBearing(bearing);
        location.setTime(time);

        return location;
    }
}
