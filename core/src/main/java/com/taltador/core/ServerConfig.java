/*
 * Wraps the raw /config JSON and reads each flag from it on demand, with a per-key default when
 * the key is missing; only version and min_mod_version are pulled into record fields.
 * builtInDefaults builds a raw map of the same shape with version 0, which isBuiltIn uses to tell
 * placeholder config from fetched config. fromJson keeps the whole payload as raw so LocalStore
 * can write it back unchanged.
 */
package com.taltador.core;

import java.util.List;
import java.util.Map;

/**
 * The {@code GET /config} response — the Kill Switch and per-feature Flag carrier. Built-in
 * defaults let every gate answer sensibly before anything is ever fetched (fresh install or a
 * wiped cache); the backend always supersedes them. Unknown fields in the raw payload are
 * preserved untouched, so an older mod never drops a newer backend's data on a cache write.
 */
public record ServerConfig(int version, String minModVersion, Object raw) {

    /** Defaults used pre-first-fetch and on a wiped cache: everything on, fail open. */
    public static ServerConfig builtInDefaults() {
        Object raw = Json.obj(
                "version", 0L,
                "min_mod_version", "0.1.0",
                "limits", Json.obj("chats_week", 300L, "chats_day", 60L, "tasks_week", 40L),
                "flags", Json.obj("throw_enabled", true, "tasks_enabled", true),
                "ai_chat_enabled", true,
                "tasks_enabled", true,
                "update_available", false,
                "update_required", false,
                "maintenance", false,
                "taskPool", List.of(),
                "rewardTiers", Json.obj()
        );
        // Version 0 makes isBuiltIn true; the record fields repeat the values in raw.
        return new ServerConfig(0, "0.1.0", raw);
    }

    public static ServerConfig fromJson(Object json) {
        return new ServerConfig(
                (int) Session.numberOr(json, "version", 0),
                Json.string(Json.get(json, "min_mod_version")) == null ? "0.1.0" : Json.string(Json.get(json, "min_mod_version")),
                json
        );
    }

    /** Never fetched — versions, kill switches and flags are all in place-holder state. */
    public boolean isBuiltIn() {
        // Any version of 0 or below counts, not only the built-in defaults.
        return version <= 0;
    }

    public String latestVersion() {
        return Json.string(Json.get(raw, "latest_version"));
    }

    public boolean updateAvailable() {
        return Json.bool(Json.get(raw, "update_available"), false);
    }

    public boolean updateRequired() {
        return Json.bool(Json.get(raw, "update_required"), false);
    }

    /** Backend-wide maintenance freeze; overrides feature-specific availability. */
    public boolean maintenance() {
        // Defaults differ by key: maintenance and the update flags default to false, ai chat and
        // tasks to true, so a payload missing those keys leaves features on.
        return Json.bool(Json.get(raw, "maintenance"), false);
    }

    public boolean aiChatEnabled() {
        return Json.bool(Json.get(raw, "ai_chat_enabled"), true);
    }

    public boolean tasksEnabled() {
        return Json.bool(Json.get(raw, "tasks_enabled"), true);
    }

    /** Operator-written maintenance copy; null lets the mod use its local default. */
    public String maintenanceMessage() {
        return Json.string(Json.get(raw, "maintenance_message"));
    }

    public Map<String, Object> flags() {
        return section("flags");
    }

    public Map<String, Object> limits() {
        return section("limits");
    }

    /** Flag lookup; {@code fallback} covers a backend that omits the key. */
    public boolean flag(String name, boolean fallback) {
        // A missing or non-object flags section reads as empty, so fallback is returned.
        return Json.bool(flags().get(name), fallback);
    }

    private Map<String, Object> section(String key) {
        Object value = Json.get(raw, key);
        // Anything other than a Map becomes an empty map, so a missing or malformed section
        // behaves like an empty one.
        return value instanceof Map ? Json.object(value) : Map.of();
    }
}
