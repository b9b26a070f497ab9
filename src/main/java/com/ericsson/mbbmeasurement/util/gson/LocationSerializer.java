/*
 * Writes an android.location.Location as a flat JSON object with the keys prov, lat, lng, alt,
 * speed, accuracy, bearing and time, the same keys LocationDeserializer reads back. Other Location
 * data is not written.
 */
package com.ericsson.mbbmeasurement.util.gson;

import android.location.Location;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Custom json serializer for standard android location sample objects
 */
public class LocationSerializer implements JsonSerializer<Location> {
    @Override
    public JsonElement serialize(Location src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        // JsonPrimitive rejects a null String, so a Location without a provider cannot be
        // serialized here.
        object.add("prov", new JsonPrimitive(src.getProvider()));
        object.add("lat", new JsonPrimitive(src.getLatitude()));
        object.add("lng", new JsonPrimitive(src.getLongitude()));
        object.add("alt", new JsonPrimitive(src.getAltitude()));
        object.add("speed", new JsonPrimitive(src.getSpeed()));
        object.add("accuracy", new JsonPrimitive(src.getAccuracy()));
        object.add("bearing", new JsonPrimitive(src.getBearing()));
        object.add("time", new JsonPrimitive(src.getTime()));
        return object;
    }
}
