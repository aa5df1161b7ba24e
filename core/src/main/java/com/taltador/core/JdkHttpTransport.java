/*
 * The real HttpTransport, on the JDK's java.net.http client. The timeout bounds both the
 * connection and the whole request. The client runs on its own pool of daemon threads, which
 * close shuts down once the runtime has replaced this transport.
 */
package com.taltador.core;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends BuddyApi's requests over HTTP. */
public final class JdkHttpTransport implements HttpTransport, AutoCloseable {
    private final Duration timeout;
    private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "buddy-http");
        thread.setDaemon(true);
        return thread;
    });
    private final HttpClient client;

    public JdkHttpTransport(Duration timeout) {
        this.timeout = timeout;
        this.client = HttpClient.newBuilder().connectTimeout(timeout).executor(executor).build();
    }

    @Override
    public CompletableFuture<HttpResponse> send(
            String method, String url, Map<String, String> headers, String body) {
        var request = HttpRequest.newBuilder(URI.create(url))
                .timeout(timeout)
                .method(method, body == null
                        ? HttpRequest.BodyPublishers.noBody()
                        : HttpRequest.BodyPublishers.ofString(body));
        headers.forEach(request::header);
        return client.sendAsync(request.build(), java.net.http.HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> new HttpResponse(response.statusCode(), response.body()));
    }

    @Override
    public void close() {
        executor.shutdown();
    }
}
