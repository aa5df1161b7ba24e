/*
 * Unchecked error for a backend reply that is not a success: the HTTP status, the backend's
 * machine-readable code (null when the body has none) and a message for the player.
 */
package com.taltador.core;

/** Thrown by BuddyApi for a non-2xx reply or a body that cannot be read. */
public class ApiException extends RuntimeException {
    private final int status;
    private final String code;

    public ApiException(int status, String code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    public int status() {
        return status;
    }

    public String code() {
        return code;
    }
}
