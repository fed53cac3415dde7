package com.galberia.background;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a model (or a list of models) into a JSON string for storage and back. The string carries
 * the class, and for a list the class of its items, so fromJson can rebuild the object the callers
 * cast it to.
 */
public class JsonParser {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        if (object == null) {
            return null;
        }
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("class", object.getClass().getName());
        if (object instanceof List && !((List<?>) object).isEmpty() && ((List<?>) object).get(0) != null) {
            wrapper.addProperty("item", ((List<?>) object).get(0).getClass().getName());
        }
        wrapper.add("value", gson.toJsonTree(object));
        return gson.toJson(wrapper);
    }

    public static Object fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JsonObject wrapper = gson.fromJson(json, JsonObject.class);
            JsonElement value = wrapper.get("value");
            if (wrapper.has("item")) {
                Class<?> item = Class.forName(wrapper.get("item").getAsString());
                return gson.fromJson(value, TypeToken.getParameterized(ArrayList.class, item).getType());
            }
            return gson.fromJson(value, Class.forName(wrapper.get("class").getAsString()));
        } catch (ClassNotFoundException e) {
            throw new JsonParseException(e);
        }
    }
}
