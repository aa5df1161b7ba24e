/*
 * Tracks one link attempt: start asks the backend for a code and stores it, then each pollOnce
 * tries to exchange that code for a session. A linked result saves the session through LocalStore
 * under playerKey and clears the code. An expired code is cleared locally without a request, and a
 * 401 means still pending. start must complete before pollOnce sees a code. The field is volatile
 * because these steps can finish on different threads.
 */
package com.taltador.core;

import java.time.Clock;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/** Drives the sign-in handshake a feature calls when the user asks. No background anything. */
public final class LinkFlow {
    public enum State { PENDING, LINKED, EXPIRED, ERROR }

    /**
     * session is set only for LINKED, and error only for EXPIRED or ERROR, where it holds the
     * reason text.
     */
    public record Status(State state, Session session, String error) {
        public static Status pending() { return new Status(State.PENDING, null, null); }
        public static Status linked(Session session) { return new Status(State.LINKED, session, null); }
        public static Status expired(String reason) { return new Status(State.EXPIRED, null, reason); }
        public static Status error(String message) { return new Status(State.ERROR, null, message); }

        /**
         * Any state but PENDING counts as finished, including ERROR.
         */
        public boolean finished() { return state != State.PENDING; }
    }

    private final BuddyApi api;
    private final LocalStore store;
    private final String playerKey;
    private final Clock clock;
    private volatile LinkCode code;

    public LinkFlow(BuddyApi api, LocalStore store, String playerKey) {
        this(api, store, playerKey, Clock.systemUTC());
    }

    /**
     * Taking a Clock lets expiry be checked against a supplied time source.
     */
    public LinkFlow(BuddyApi api, LocalStore store, String playerKey, Clock clock) {
        this.api = api;
        this.store = store;
        this.playerKey = playerKey;
        this.clock = clock;
    }

    public CompletableFuture<LinkCode> start(String mcUuid, String mcName) {
        return api.linkStart(mcUuid, mcName).thenApply(started -> {
            this.code = started;
            return started;
        });
    }

    /** The code currently awaiting confirmation, if a link is in progress. */
    public Optional<LinkCode> code() {
        return Optional.ofNullable(code);
    }

    /**
     * One poll, never a loop. The caller re-invokes on its own schedule; a pending link
     * (401) is a normal PENDING status, not an error.
     */
    public CompletableFuture<Status> pollOnce() {
        // Read once into a local so a concurrent start or clear cannot change the code between the
        // checks below.
        LinkCode current = this.code;
        if (current == null) {
            return CompletableFuture.completedFuture(Status.error("no link is in progress"));
        }
        // With expiresAt at T, a poll at exactly T is already expired, because isExpired is false
        // only when now is strictly before T.
        if (current.isExpired(clock.instant())) {
            this.code = null;
            return CompletableFuture.completedFuture(Status.expired("the link code expired"));
        }
        // handle sees both outcomes, so every failure becomes a Status value and the returned
        // future itself completes normally.
        return api.linkSession(current.code()).handle((session, error) -> {
            if (error == null) {
                store.saveSession(playerKey, session);
                this.code = null;
                return Status.linked(session);
            }
            Throwable cause = unwrap(error);
            if (cause instanceof ApiException apiError && apiError.status() == 401) {
                return Status.pending();
            }
            // A null message falls back to toString, so the error text at least names the
            // exception class.
            return Status.error(cause.getMessage() == null ? cause.toString() : cause.getMessage());
        });
    }

    /**
     * Failures from thenApply stages arrive wrapped, so one level of cause is taken; the refusal
     * from refuseCredentials reaches handle unwrapped and has no cause, so it is kept as is.
     */
    private static Throwable unwrap(Throwable error) {
        return error.getCause() == null ? error : error.getCause();
    }
}
