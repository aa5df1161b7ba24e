/*
 * Holds the session returned by /auth/session and converts it to and from the JSON map that
 * LocalStore saves. fromJson requires token and user_id and defaults expires_in_days to 30;
 * toString masks the token.
 */
package com.taltador.core;

import java.util.Map;

/** What POST {@code /auth/session} returns: the long-lived key behind every authed call. */
public record Session(String token, String userId, int expiresInDays) {
    public Map<String, Object> toJson() {
        // The day count is written as a long, and numberOr reads it back as one on load.
        return Json.obj("token", token, "user_id", userId, "expires_in_days", (long) expiresInDays);
    }

    public static Session fromJson(Object json) {
        return new Session(
                require(json, "token"),
                require(json, "user_id"),
                (int) numberOr(json, "expires_in_days", 30));
    }
    
    private static String require(Object map, String key) {
        String value = Json.string(Json.get(map, key));
        if (value == null) {
            throw new JsonException("missing field '" + key + "'");
        }
        return value;
    }

    /**
     * Package-private so Me and ServerConfig can reuse it; returns fallback whenever
     * Json.longValue yields null for the key.
     */
    static long numberOr(Object map, String key, long fallback) {
        Long value = Json.longValue(Json.get(map, key));
        return value == null ? fallback : value;
    }

    @Override
    public String toString() {
        // Only the token is hidden; userId and expiry stay visible in logs.
        return "Session[token=***, userId=" + userId + ", expiresInDays=" + expiresInDays + "]";
    }
}
