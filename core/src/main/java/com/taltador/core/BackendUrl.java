/*
 * Classifies backend URLs: whether link codes and session tokens may go there (https, or plain
 * http to this machine only) and whether the URL is the official Buddy backend. Text that does
 * not parse as a URI passes neither check.
 */
package com.taltador.core;

import java.net.URI;
import java.util.Set;

/** URL rules for where credentials may be sent. */
public final class BackendUrl {
    public static final String OFFICIAL_HOST = "game-backend.example";
    private static final Set<String> LOCAL_HOSTS = Set.of("localhost", "127.0.0.1", "[::1]");

    private BackendUrl() {}

    /** https with a host, or http to localhost, 127.0.0.1 or [::1]. */
    public static boolean isSecureOrLocalhost(String url) {
        URI uri = parse(url);
        if (uri == null || uri.getHost() == null) return false;
        return "https".equals(uri.getScheme())
                || ("http".equals(uri.getScheme()) && LOCAL_HOSTS.contains(uri.getHost()));
    }

    /** Whether the URL is the official host, https://game-backend.example. */
    public static boolean isOfficial(String url) {
        URI uri = parse(url);
        return uri != null && "https".equals(uri.getScheme()) && OFFICIAL_HOST.equals(uri.getHost());
    }

    private static URI parse(String url) {
        try {
            return url == null ? null : URI.create(url.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
