/*
 * Turns ServerConfig flags into a block decision per feature and a one-line status summary. Both
 * use message, which cleans the operator's maintenance text with a limit of 300 and falls back to
 * DEFAULT_MESSAGE when the result is empty.
 */
package com.taltador.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** Decides whether a feature may start, from the backend's public flags. */
public final class MaintenancePolicy {

    public static final String DEFAULT_MESSAGE =
            "Buddy is taking a short break. Please try again soon.";

    public enum Feature {
        CHAT,
        TASKS,
        LINK
    }

    private MaintenancePolicy() {}

    public static Optional<String> blocked(ServerConfig config, Feature feature) {
        // Maintenance blocks every feature; otherwise CHAT and TASKS check their own flags, and
        // LINK is blocked only by maintenance.
        if (config.maintenance()) return Optional.of(message(config));
        if (feature == Feature.CHAT && !config.aiChatEnabled()) return Optional.of(message(config));
        if (feature == Feature.TASKS && !config.tasksEnabled()) return Optional.of(message(config));
        return Optional.empty();
    }

    public static String statusLine(ServerConfig config) {
        var state = new ArrayList<String>();
        state.add("maintenance: " + (config.maintenance() ? "on" : "off"));
        state.add("ai chat: " + (config.aiChatEnabled() ? "on" : "off"));
        state.add("tasks: " + (config.tasksEnabled() ? "on" : "off"));
        String status = String.join(" | ", state);
        // e.g. maintenance off, chat on and tasks off gives "maintenance: off | ai chat: on |
        // tasks: off - " plus the message; with all features on and no maintenance, there is no
        // suffix.
        if (config.maintenance() || !config.aiChatEnabled() || !config.tasksEnabled()) {
            status += " - " + message(config);
        }
        return status;
    }

    private static String message(ServerConfig config) {
        String raw = config.maintenanceMessage();
        // The same text is shown whether the cause is maintenance or a disabled feature.
        String cleaned = AnnouncementText.clean(raw, 300);
        return cleaned.isEmpty() ? DEFAULT_MESSAGE : cleaned;
    }
}
