/*
 * Reads and writes the mod's JSON files in one directory: the config snapshot, a session file per
 * player key, and the seen announcement ids. Every read goes through read, which returns empty for
 * a missing file and logs and returns empty on an I/O or parse error; callers map the parsed value
 * and treat shape errors the same way. Every write goes through write, which creates the
 * directory, writes a .tmp sibling and moves it over the target, logging instead of throwing on
 * failure.
 */
package com.taltador.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On-disk state under the mod's config dir: the last-known Server Config snapshot (so every
 * gate works offline), one session file per Player Key and the seen announcement IDs. All
 * corruption is self-healing — an unreadable file reads as absent, never as a crash.
 */
public final class LocalStore {
    private static final Logger LOG = Logger.getLogger("buddy");
    private static final String CONFIG_FILE = "config.json";
    private static final String SEEN_ANNOUNCEMENTS_FILE = "seen-announcements.json";

    private final Path dir;

    public LocalStore(Path dir) {
        this.dir = dir;
    }

    public Path dir() {
        return dir;
    }

    public Optional<Session> loadSession(String playerKey) {
        return read(sessionFile(playerKey)).flatMap(json -> {
            try {
                return Optional.of(Session.fromJson(json));
            } catch (RuntimeException e) {
                // The file parsed as JSON but could not become a Session, e.g. it lacks a token;
                // it reads as absent and is left on disk.
                LOG.warning("ignoring unreadable session file " + sessionFile(playerKey).getFileName()
                        + ": " + e.getMessage());
                return Optional.empty();
            }
        });
    }

    public void saveSession(String playerKey, Session session) {
        write(sessionFile(playerKey), Json.write(session.toJson()));
    }

    /**
     * Deleting a missing file is not an error; an I/O failure is only logged, and the file may
     * remain.
     */
    public void clearSession(String playerKey) {
        try {
            Files.deleteIfExists(sessionFile(playerKey));
        } catch (IOException e) {
            LOG.log(Level.WARNING, "could not delete session file", e);
        }
    }

    public Optional<ServerConfig> loadConfig() {
        // A config that fails fromJson reads as absent without a log line of its own, unlike
        // sessions, so ConfigCache falls back to built-in defaults.
        return read(dir.resolve(CONFIG_FILE)).map(json -> {
            try {
                return ServerConfig.fromJson(json);
            } catch (RuntimeException e) {
                return null;
            }
        }).filter(config -> config != null);
    }

    public void saveConfig(ServerConfig config) {
        // Only the raw payload is written, so unknown fields survive; a config with a null raw is
        // not saved at all.
        if (config.raw() != null) {
            write(dir.resolve(CONFIG_FILE), Json.write(config.raw()));
        }
    }

    /** Acknowledged announcement IDs. Corruption reads as "nothing seen", never blocks play. */
    public Set<String> loadSeenAnnouncements() {
        return read(dir.resolve(SEEN_ANNOUNCEMENTS_FILE)).map(json -> {
            // A JSON value that is not an array reads as nothing seen; non-string and blank
            // entries are skipped, and file order is kept.
            if (!(json instanceof List<?> values)) return Set.<String>of();
            var result = new LinkedHashSet<String>();
            for (Object value : values) {
                if (value instanceof String id && !id.isBlank()) result.add(id);
            }
            return Collections.unmodifiableSet(result);
        }).orElse(Set.of());
    }

    public void saveSeenAnnouncements(Set<String> ids) {
        write(dir.resolve(SEEN_ANNOUNCEMENTS_FILE), Json.write(ids));
    }

    private Path sessionFile(String playerKey) {
        return dir.resolve("session-" + safeKey(playerKey) + ".json");
    }

    static String safeKey(String playerKey) {
        // Every character outside letters, digits, dot, underscore and hyphen becomes an
        // underscore, so the key cannot add path separators; e.g. "ab/c d" gives
        // session-ab_c_d.json.
        return playerKey.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private Optional<Object> read(Path file) {
        try {
            // Anything other than a regular file, including a directory, reads as absent without a
            // log line.
            if (!Files.isRegularFile(file)) return Optional.empty();
            return Optional.of(Json.parse(Files.readString(file, StandardCharsets.UTF_8)));
        } catch (IOException | RuntimeException e) {
            LOG.warning("ignoring unreadable file " + file.getFileName() + ": " + e.getMessage());
            return Optional.empty();
        }
    }

    private void write(Path file, String content) {
        try {
            Files.createDirectories(dir);
            // The temp file sits next to the target, so the move stays within one directory; each
            // write has its own, so two writes at once cannot move each other's half-written file.
            Path temp = Files.createTempFile(dir, file.getFileName() + ".", ".tmp");
            Files.writeString(temp, content, StandardCharsets.UTF_8);
            // ATOMIC_MOVE lets readers see either the old file or the new one; if the move fails,
            // the IOException is logged and the target is left unchanged.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            LOG.log(Level.WARNING, "could not write " + file.getFileName(), e);
        }
    }
}
