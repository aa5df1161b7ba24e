/*
 * Builds the status report as an unmodifiable list of plain text lines from the passed-in values
 * and the server config. The lines run in a fixed order: version and backend, a warning only when
 * BackendUrl.isOfficial rejects the URL, then account, config, latest version, update state,
 * announcements, the MaintenancePolicy line and the settings location. The update state comes from
 * UpdatePolicy.state, so the report and the update lines read the config flags the same way.
 */
package com.taltador.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The effective-settings status report: every value a player can act on, built as plain
 * lines so it is testable without the game.
 */
public final class StatusReport {
    private StatusReport() {}

    /**
     * A negative announcementsFetched marks that no fetch has happened. For example, -1 prints
     * "not fetched yet", while 3 and 1 print "3 fetched, 1 shown".
     */
    public static List<String> lines(String modVersion, String backendUrl, boolean loggedIn,
            ServerConfig config, String configSource,
            int announcementsFetched, int announcementsShown) {
        List<String> out = new ArrayList<>();
        out.add("[Buddy] mod v" + modVersion + " | backend: " + backendUrl);
        if (!BackendUrl.isOfficial(backendUrl)) {
            // Custom backends get a warning; non-https ones are told that credentials will not be sent.
            out.add("  WARNING: " + (BackendUrl.isSecureOrLocalhost(backendUrl)
                ? "custom backend, not the official https://game-backend.example"
                : "backend is not https - link codes and session tokens will not be sent"));
        }
        out.add("  host: " + (BackendUrl.isOfficial(backendUrl) ? "official" : "not official"));
        out.add("  account: " + (loggedIn ? "linked" : "not linked - use /buddy link"));
        out.add("  config: v" + config.version() + " from " + configSource
            + " | min mod version " + config.minModVersion());
        out.add("  latest: " + latest(config));
        out.add("  update: " + updateState(config));
        out.add("  announcements: " + (announcementsFetched < 0
            ? "not fetched yet"
            : announcementsFetched + " fetched, " + announcementsShown + " shown"));
        out.add("  " + MaintenancePolicy.statusLine(config));
        out.add("  settings: config/buddy-common.toml, or Mods > Buddy > Config");
        // copyOf returns an unmodifiable list, so callers cannot add to or reorder the report.
        return List.copyOf(out);
    }

    private static String latest(ServerConfig config) {
        String latest = AnnouncementText.clean(config.latestVersion(), 32);
        // An empty cleaned version reads "unknown" here rather than UpdatePolicy's "a newer
        // version", because this line is added whether or not any update exists.
        return latest.isEmpty() ? "unknown" : "v" + latest;
    }

    private static String updateState(ServerConfig config) {
        // The switch has no default, so a new State constant fails to compile until it gets a
        // label here.
        return switch (UpdatePolicy.state(config)) {
            case REQUIRED -> "required";
            case AVAILABLE -> "available";
            case NONE -> "none reported";
        };
    }
}
