/*
 * Maps the server's updateRequired and updateAvailable flags to a State and to optional chat
 * lines, each ending with the fixed download page. The version in a line is latestVersion after
 * AnnouncementText.clean, and it falls back to "a newer version" when that leaves nothing.
 */
package com.taltador.core;

import java.util.Optional;

/**
 * Turns what the server config says about versions into update lines.
 *
 * The fields are latestVersion, updateAvailable (a newer version exists - notify) and
 * updateRequired (this version is no longer supported - warn loudly). No version-string
 * comparison happens here: the server decides, this only reports it.
 */
public final class UpdatePolicy {
    public static final String DOWNLOAD_PAGE = "https://downloads.example/download";

    public enum State { NONE, AVAILABLE, REQUIRED }

    private UpdatePolicy() {}

    public static State state(ServerConfig config) {
        // Required is checked first, so a config with both flags true reports REQUIRED, not
        // AVAILABLE.
        if (config.updateRequired()) return State.REQUIRED;
        return config.updateAvailable() ? State.AVAILABLE : State.NONE;
    }

    /** The line for an optional update, or empty when nothing should be shown. */
    public static Optional<String> availableLine(ServerConfig config) {
        // Only updateAvailable is checked here, so when both flags are set a caller gets this line
        // as well as the required warning.
        if (!config.updateAvailable()) return Optional.empty();
        return Optional.of("Update available: Buddy " + latest(config) + " is out. Download: " + DOWNLOAD_PAGE);
    }

    /** The loud warning for a required update, or empty when none is required. */
    public static Optional<String> requiredLine(ServerConfig config) {
        if (!config.updateRequired()) return Optional.empty();
        return Optional.of("WARNING: this Buddy version is no longer supported. Update to "
            + latest(config) + ": " + DOWNLOAD_PAGE);
    }

    private static String latest(ServerConfig config) {
        String latest = AnnouncementText.clean(config.latestVersion(), 32);
        return latest.isEmpty() ? "a newer version" : "v" + latest;
    }
}
