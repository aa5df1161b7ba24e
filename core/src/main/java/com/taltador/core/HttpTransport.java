/*
 * Defines the single send operation the API client needs; get and postJson are shortcuts that fix
 * the method and, for postJson, a JSON Content-Type header.
 */
package com.taltador.core;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** The mod's outbound HTTP seam: request in, response out. */
public interface HttpTransport {

    /**
     * BuddyApi passes a null body for GET and handles failure either as a thrown RuntimeException
     * or as a failed future.
     */
    CompletableFuture<HttpResponse> send(
            String method,
            String url,
            Map<String, String> headers,
            String body
    );

    default CompletableFuture<HttpResponse> get(String url, Map<String, String> headers) {
        return send("GET", url, headers, null);
    }

    default CompletableFuture<HttpResponse> postJson(String url, String body) {
        return send("POST", url, Map.of("Content-Type", "application/json"), body);
    }
    
}
