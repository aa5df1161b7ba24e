/*
 * Wraps the backend's HTTP endpoints in typed asynchronous calls over an HttpTransport. Every call
 * goes through request, which adds X-Mod-Version, plus Content-Type and Authorization when needed,
 * and sends to baseUrl + path. A non-2xx status becomes an ApiException built from the body's code
 * and error fields, as does a 2xx reply whose body does not parse. Calls that carry a link code or
 * session token first check the base URL with BackendUrl.isSecureOrLocalhost and fail without
 * sending if it does not pass.
 */
package com.taltador.core;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Client for the backend's mod-facing endpoints: /auth/link/start, /auth/session, /config,
 * /announcements and /me. Backend errors complete the future exceptionally with
 * {@link ApiException} rather than folding an HTTP status into the value.
 */
public final class BuddyApi {
    private final HttpTransport transport;
    private final String baseUrl;
    private final String modVersion;

    public BuddyApi(HttpTransport transport, String baseUrl, String modVersion) {
        // Validate URL
        this.baseUrl = validate(stripTrailingSlashes(baseUrl));
        this.transport = transport;
        this.modVersion = modVersion;
    }

    /**
     * The IllegalArgumentException from URI.create for unparsable text and the one thrown by the
     * scheme and host check are both caught below and rethrown with one config-oriented message,
     * keeping the original as the cause.
     */
    private static String validate(String url) {
        try {
            URI uri = URI.create(url);
            // Text such as "localhost:8080" parses with scheme "localhost" and no host, so it is
            // rejected here.
            if (uri.getScheme() == null 
                    || uri.getHost() == null
                    || (!uri.getScheme().equals("http") && !uri.getScheme().equals("https"))) {
                throw new IllegalArgumentException("not an http(s) URL: " + url);
            }
            return url;
        } catch (IllegalArgumentException e) {
            // Say what the user can do about a bad URL instead of surfacing the parser's message.
            throw new IllegalArgumentException("invalid backend URL '" + url
                    + "' — set it in the Buddy config file", e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public CompletableFuture<LinkCode> linkStart(String mcUuid, String mcName) {
        // The check runs before the body is built, so a URL that fails it never reaches the
        // transport, and the refusal arrives as a failed future, not a thrown exception.
        if (!BackendUrl.isSecureOrLocalhost(baseUrl)) return refuseCredentials();
        String body = Json.write(Json.obj("mc_uuid", mcUuid, "mc_name", mcName));
        // expires_at must be an ISO-8601 instant; a missing field throws JsonException and a bad
        // format throws DateTimeParseException, and either one completes the future exceptionally.
        return request("POST", "/auth/link/start", null, body).thenApply(json -> new LinkCode(
                required(json, "code"), Instant.parse(required(json, "expires_at"))));
    }

    public CompletableFuture<Session> linkSession(String code) {
        if (!BackendUrl.isSecureOrLocalhost(baseUrl)) return refuseCredentials();
        String body = Json.write(Json.obj("code", code, "mod_version", modVersion));
        // Returns a session
        return request("POST", "/auth/session", null, body).thenApply(Session::fromJson);
    }

    /**
     * No credential is sent here or in announcements(), so neither applies the secure-URL check.
     */
    public CompletableFuture<ServerConfig> fetchConfig() {
        // The version is URL-encoded so it stays a single, intact query value.
        return request("GET", "/config?version=" + encodedVersion(), null, null).thenApply(ServerConfig::fromJson);
    }


    public CompletableFuture<List<Announcement>> announcements() {
        return request("GET", "/announcements?client=mod&version=" + encodedVersion(), null, null)
                .thenApply(Announcement::listFromJson);
    }

    public CompletableFuture<Me> me(String sessionToken) {
        if (!BackendUrl.isSecureOrLocalhost(baseUrl)) return refuseCredentials();
        return request("GET", "/me", "Bearer " + sessionToken, null).thenApply(Me::fromJson);
    }

    /**
     * Generic so each credential-bearing method can return the refusal as its own future type.
     */
    private <T> CompletableFuture<T> refuseCredentials() {
        return CompletableFuture.failedFuture(new IllegalStateException(
                "refusing to send the link code or session token to " + baseUrl
                        + " - the backend URL must be https (http works only for localhost)"));
    }

    private CompletableFuture<Object> request(
            String method, String path, String authorization, String body) {
        var headers = new LinkedHashMap<String, String>();
        headers.put("X-Mod-Version", modVersion);
        // Content-Type only accompanies a body; GET calls send just the version header and, for
        // /me, the bearer token.
        if (body != null) headers.put("Content-Type", "application/json");
        if (authorization != null) headers.put("Authorization", authorization);

        // A RuntimeException thrown synchronously by transport.send is returned as a failed
        // future, so callers see every failure the same way.
        try {
            return transport.send(method, baseUrl + path, headers, body)
                    .thenApply(response -> {
                        // Status is checked first, so a 4xx or 5xx reply fails with its own status
                        // even when its body is valid JSON.
                        if (!response.ok()) throw error(response);
                        Object json = response.jsonOrNull();
                        // A 2xx reply with an empty or unparsable body also fails, with the status
                        // and a null code.
                        if (json == null) {
                            throw new ApiException(response.status(), null, "invalid JSON in the backend response");
                        }
                        return json;
                    });
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /**
     * The message prefers the body's "error", then its "code", then "HTTP <status>"; e.g. a 429
     * with body {"code":"rate_limited"} gives code and message rate_limited, while a 502 with an
     * empty body gives a null code and "HTTP 502".
     */
    private static ApiException error(HttpResponse response) {
        String code = null;
        String message = "HTTP " + response.status();
        Object map = response.jsonOrNull();

        if (map != null) {
            String backendCode = Json.string(Json.get(map, "code"));
            String backendError = Json.string(Json.get(map, "error"));

            code = backendCode;

            if (backendError != null) {
                message = backendError;
            } else if (code != null) {
                message = code;
            }
        }

        return new ApiException(response.status(), code, message);
    }

    /**
     * Unlike Session.require, the message says the field was missing from the backend response.
     */
    private static String required(Object map, String key) {
        String value = Json.string(Json.get(map, key));
        if (value == null) throw new JsonException("missing field '" + key + "' in the backend response");
        return value;
    }

    private String encodedVersion() {
        return URLEncoder.encode(modVersion, StandardCharsets.UTF_8);
    }


    private static String stripTrailingSlashes(String url) {
        String result = url == null ? "" : url.trim();
        while (result.endsWith("/")) result = result.substring(0, result.length() - 1);
        return result;
    }
}
