/*
 * Keeps one in-memory config snapshot in an AtomicReference, seeded from LocalStore at
 * construction, or from built-in defaults if nothing loads. Only a successful refresh replaces it.
 * A refresh fetches through BuddyApi and writes the new config to disk before swapping the
 * snapshot; a failed fetch leaves the old entry in place. Readers call get(), source() and
 * fetchedAt(), and isOlderThan tells the caller when a refresh is due.
 */
package com.taltador.core;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the last-known server config: reads the on-disk copy at construction, refreshes from
 * the backend (caller decides when), so every gate reads a stable snapshot via {@link #get()}.
 * Refresh failures keep the previous snapshot; the built-in defaults are only the floor before
 * anything has ever been fetched.
 */
public final class ConfigCache {

    /** Where the current config came from. */
    public enum Source { NETWORK, CACHE, BUILT_IN }

    /**
     * fetchedAt stays null for disk and built-in entries, whose age is unknown this session; only
     * refresh sets it.
     */
    private record Entry(ServerConfig config, Instant fetchedAt, Source source) {}

    private final LocalStore store;
    private final AtomicReference<Entry> entry;

    public ConfigCache(LocalStore store) {
        this.store = store;
        this.entry = new AtomicReference<>(fromDisk(store));
    }

    private static Entry fromDisk(LocalStore store) {
        return store.loadConfig()
                .map(config -> new Entry(config, null, Source.CACHE))
                .orElseGet(() -> new Entry(ServerConfig.builtInDefaults(), null, Source.BUILT_IN));
    }

    public ServerConfig get() {
        return entry.get().config();
    }

    public Source source() {
        return entry.get().source();
    }

    /** When the in-memory snapshot was last fetched from the network; null = not this session. */
    public Instant fetchedAt() {
        return entry.get().fetchedAt();
    }

    /** Whether a fetch is due — never fetched this session, or older than maxAge. */
    public boolean isOlderThan(Duration maxAge) {
        var fetchedAt = entry.get().fetchedAt();
        // A null time counts as stale, so the first check after startup asks for a fetch; e.g. a
        // snapshot fetched 15 minutes ago with a 10-minute maxAge is stale.
        return fetchedAt == null || fetchedAt.plus(maxAge).isBefore(Instant.now());
    }

    /** Fetches the config, persists it, and swaps the snapshot. Failure leaves the cache as is. */
    public CompletableFuture<ServerConfig> refresh(BuddyApi api) {
        return api.fetchConfig().thenApply(config -> {
            // The disk write comes before the swap; LocalStore logs write failures instead of
            // throwing, so a disk problem does not stop the new snapshot from being used.
            store.saveConfig(config);
            entry.set(new Entry(config, Instant.now(), Source.NETWORK));
            return config;
        });
    }
}
