/*
 * Pairs a link code with its expiry; isExpired treats the exact expiry instant as already expired.
 */
package com.taltador.core;

import java.time.Instant;

/**
 * A code from POST /auth/link/start: show it in-game, and confirm it on the website before
 * {@link #expiresAt()}.
 */
public record LinkCode(String code, Instant expiresAt) {

    public boolean isExpired(Instant now) {
        return !now.isBefore(expiresAt);
    }

}
