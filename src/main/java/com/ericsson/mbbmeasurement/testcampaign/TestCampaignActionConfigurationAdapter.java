/*
 * Gson adapter for polymorphic action configurations: serialization tags each object with its
 * concrete class's simple name under actionName, and deserialization uses that tag to pick the
 * class in the model package.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignActionConfiguration;

import java.lang.reflect.Type;

public class TestCampaignActionConfigurationAdapter implements JsonSerializer<TestCampaignActionConfiguration>, JsonDeserializer<TestCampaignActionConfiguration> {
    @Override
    public JsonElement serialize(TestCampaignActionConfiguration src, Type typeOfSrc, JsonSerializationContext context) {
        // Serializing with the runtime class, rather than the declared type, writes the subclass
        // fields.
        JsonObject element = context.serialize(src, src.getClass()).getAsJsonObject();
        element.add("actionName", new JsonPrimitive(src.getClass().getSimpleName()));
        return element;
    }

    @Override
    public TestCampaignActionConfiguration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // If actionName is absent, get returns null and getAsString throws a NullPointerException.
        String type = jsonObject.get("actionName").getAsString();
        JsonObject element = jsonObject.getAsJsonObject();
        try {
            // A subclass with simple name N is written as actionName N and read back as the model
            // package's N. A name that does not resolve in that package ends in a
            // JsonParseException.
            return context.deserialize(element,Class.forName("com.ericsson.mbbmeasurement.testcampaign.model." + type));
        } catch (ClassNotFoundException cnfe) {
            throw new JsonParseException("Unknown element type: " + type, cnfe);
        }
    }
}
