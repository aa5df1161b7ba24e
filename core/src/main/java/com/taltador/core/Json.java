/*
 * Reads and writes JSON on Gson as plain Java values: maps (insertion-ordered), lists, strings,
 * numbers, booleans and null. Whole numbers read back as Long, others as Double. The small
 * accessors return null or a fallback when a value has another shape, so callers never cast.
 */
package com.taltador.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.Strictness;
import com.google.gson.ToNumberPolicy;

import java.util.LinkedHashMap;
import java.util.Map;

/** JSON helpers shared by the API client, the records it builds and the local store. */
public final class Json {
    private static final Gson GSON = new GsonBuilder()
            .setStrictness(Strictness.STRICT)
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls()
            .disableHtmlEscaping()
            .create();

    private Json() {}

    /** Parses JSON text; empty text gives null, and text that is not JSON throws JsonException. */
    public static Object parse(String text) {
        try {
            return GSON.fromJson(text, Object.class);
        } catch (JsonParseException e) {
            throw new JsonException("invalid JSON: " + e.getMessage());
        }
    }

    public static String write(Object value) {
        return GSON.toJson(value);
    }

    /** The value under key, or null when obj is not a map or lacks the key. */
    public static Object get(Object obj, String key) {
        return obj instanceof Map<?, ?> map ? map.get(key) : null;
    }

    public static String string(Object obj) {
        return obj instanceof String text ? text : null;
    }

    public static boolean bool(Object obj, boolean fallback) {
        return obj instanceof Boolean value ? value : fallback;
    }

    /** Any JSON number as a Long, else null. */
    public static Long longValue(Object obj) {
        return obj instanceof Number number ? number.longValue() : null;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> object(Object obj) {
        return (Map<String, Object>) obj;
    }

    /** An insertion-ordered map from alternating keys and values. */
    public static Map<String, Object> obj(Object... keysAndValues) {
        var map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
