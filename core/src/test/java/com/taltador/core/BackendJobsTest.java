/*
 * The core's backend jobs as the mod joins them: BuddyApi over JdkHttpTransport against the
 * backend stand-in, LinkFlow and LinkPoller, ConfigCache and LocalStore in a temp directory.
 */
package com.taltador.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.BackendServer;

/**
 * Starts a backend server on a temp data directory and drives BuddyApi through a real
 * JdkHttpTransport, so each test exercises actual HTTP round trips rather than mocks. Every test
 * gets a fresh server, transport, API and store from start, and stop tears them down, so no state
 * leaks between tests. The tests follow the link flow from code to saved session, polling with and
 * without confirmation, refusal to send credentials to unsafe URLs, announcement filtering, the
 * network-cache-default order of config, and the store's handling of unreadable files.
 */
class BackendJobsTest {
    @TempDir
    Path dir;
    private BackendServer backend;
    private JdkHttpTransport transport;
    private BuddyApi api;
    private LocalStore store;

    @BeforeEach
    void start() throws Exception {
        Files.createDirectories(dir.resolve("data"));
        // The config holds version 3 and minimum mod version 0.2.0, which the config test later
        // reads back from the network and then from the cache.
        Files.writeString(dir.resolve("data/config.json"), "{\"version\": 3, \"min_mod_version\": \"0.2.0\"}");
        // Three rows: "a" has an https link and is kept whole, "b" has a plain http link that is
        // expected back as null, and the last row has no id and is expected to be dropped.
        Files.writeString(dir.resolve("data/announcements.json"), "{\"announcements\": [{\"id\": \"a\","
                + " \"title\": \"News\", \"link\": \"https://x.example/n\"}, {\"id\": \"b\", \"body\": \"Hi\","
                + " \"link\": \"http://x.example\"}, {\"title\": \"no id\"}]}");
        // The port is given as 0, and the real port is read back through backend.port() for the
        // base URL.
        backend = new BackendServer(0, dir.resolve("data"));
        backend.start();
        transport = new JdkHttpTransport(Duration.ofSeconds(5));
        // Plain http to localhost passes BackendUrl.isSecureOrLocalhost, so link codes and tokens
        // may go to this server.
        api = new BuddyApi(transport, "http://localhost:" + backend.port() + "/", "0.1.0");
        store = new LocalStore(dir.resolve("store"));
    }

    @AfterEach
    void stop() {
        backend.stop();
        // Closing shuts down the transport's thread pool; each test builds its own transport, so
        // each must be closed.
        transport.close();
    }

    /**
     * Plays the player confirming the code on the website with a bare GET to the link page, with
     * no session header.
     */
    private void confirmOnWebsite(String code) {
        assertEquals(200, transport.get(api.baseUrl() + "/link?code=" + code, Map.of()).join().status());
    }

    @Test
    void linkIsPendingUntilConfirmedThenSavesTheSessionThatReadsTheProfile() {
        var flow = new LinkFlow(api, store, "player-1");
        LinkCode code = flow.start("uuid-1", "Dev").join();
        // Before confirmation the backend still reports the code as pending.
        assertEquals(LinkFlow.State.PENDING, flow.pollOnce().join().state());

        confirmOnWebsite(code.code());
        LinkFlow.Status status = flow.pollOnce().join();
        assertEquals(LinkFlow.State.LINKED, status.state());
        // Linking must have written the session under this player key, and it must equal the token
        // the status returned.
        Session saved = store.loadSession("player-1").orElseThrow();
        assertEquals(status.session().token(), saved.token());
        assertEquals("free plan, 0 tasks, 0 points, 0 eliminated, streak 0",
                api.me(saved.token()).join().describe());
        // The test expects a poll after the link has resolved to report ERROR.
        assertEquals(LinkFlow.State.ERROR, flow.pollOnce().join().state());

        // join wraps a failed future in CompletionException, so the ApiException with status 401
        // and code "unauthorized" is read from the cause.
        var refused = assertThrows(CompletionException.class, () -> api.me("wrong").join());
        var error = assertInstanceOf(ApiException.class, refused.getCause());
        assertEquals(401, error.status());
        assertEquals("unauthorized", error.code());
    }

    @Test
    void pollerResolvesOnConfirmationAndTimesOutOtherwise() {
        var flow = new LinkFlow(api, store, "player-2");
        confirmOnWebsite(flow.start("uuid-2", "Dev").join().code());
        // Polls every 10 ms with a 5 s deadline, ample for a code that is already confirmed.
        assertEquals(LinkFlow.State.LINKED, LinkPoller.pollUntilResolved(
                flow, Duration.ofMillis(10), Duration.ofSeconds(5)).join().state());

        // A new code left unconfirmed with a 50 ms deadline must end as EXPIRED with a "timed out"
        // error.
        flow.start("uuid-2", "Dev").join();
        LinkFlow.Status timedOut = LinkPoller.pollUntilResolved(
                flow, Duration.ofMillis(10), Duration.ofMillis(50)).join();
        assertEquals(LinkFlow.State.EXPIRED, timedOut.state());
        assertTrue(timedOut.error().startsWith("timed out"));
    }

    @Test
    void anExpiredCodeIsDroppedWithoutAskingTheBackend() {
        // The flow's clock runs 11 minutes ahead, so a code issued now already counts as expired,
        // and the flow clears it.
        var later = Clock.offset(Clock.systemUTC(), Duration.ofMinutes(11));
        var flow = new LinkFlow(api, store, "player-3", later);
        flow.start("uuid-3", "Dev").join();
        assertEquals(LinkFlow.State.EXPIRED, flow.pollOnce().join().state());
        assertTrue(flow.code().isEmpty());
    }

    @Test
    void credentialsGoOnlyToHttpsOrLocalhostAndBadUrlsAreRefused() {
        // Any send fails the test, which proves the refusal happens before a request is built.
        HttpTransport mustNotSend = (method, url, headers, body) -> {
            throw new AssertionError("sent to " + url);
        };
        var plain = new BuddyApi(mustNotSend, "http://backend.example", "0.1.0");
        // A plain http non-local URL is refused inside the future as IllegalStateException, not by
        // a thrown call.
        var refused = assertThrows(CompletionException.class, () -> plain.linkStart("u", "n").join());
        assertInstanceOf(IllegalStateException.class, refused.getCause());
        // A fresh flow on that API reports ERROR from pollOnce instead of throwing.
        assertEquals(LinkFlow.State.ERROR, new LinkFlow(plain, store, "p").pollOnce().join().state());
        // A URL with no scheme is rejected when the API is built.
        assertThrows(IllegalArgumentException.class, () -> new BuddyApi(mustNotSend, "localhost:3000", "0.1.0"));
    }

    @Test
    void announcementsKeepRowsThatCanBeShownAndOnlyHttpsLinks() {
        List<Announcement> items = api.announcements().join();
        // Missing titles and bodies come back as empty strings.
        assertEquals(List.of(new Announcement("a", "News", "", "https://x.example/n"),
                new Announcement("b", "", "Hi", null)), items);
        // An empty body adds no chat line, so "a" shows only its title and link.
        assertEquals(List.of("News", "https://x.example/n"), items.get(0).chatLines());
    }

    @Test
    void configComesFromTheNetworkThenTheCacheThenTheBuiltInDefaults() throws Exception {
        // An empty store leaves the built-in config, whose age counts as older than an hour.
        var cache = new ConfigCache(store);
        assertEquals(ConfigCache.Source.BUILT_IN, cache.source());
        assertTrue(cache.get().isBuiltIn());
        assertTrue(cache.isOlderThan(Duration.ofHours(1)));

        assertEquals(3, cache.refresh(api).join().version());
        assertEquals(ConfigCache.Source.NETWORK, cache.source());
        assertFalse(cache.isOlderThan(Duration.ofHours(1)));

        // A 200 reply with a non-JSON body fails refresh with ApiException status 200, while the
        // cache keeps version 3.
        Files.writeString(dir.resolve("data/config.json"), "<html>down</html>");
        var failed = assertThrows(CompletionException.class, () -> cache.refresh(api).join());
        assertEquals(200, assertInstanceOf(ApiException.class, failed.getCause()).status());
        assertEquals(3, cache.get().version());

        // A new cache on the same store loads the config the refresh saved, showing the refresh
        // persisted it.
        var restarted = new ConfigCache(store);
        assertEquals(ConfigCache.Source.CACHE, restarted.source());
        assertEquals("0.2.0", restarted.get().minModVersion());
    }

    @Test
    void storeRoundTripsAndReadsUnreadableFilesAsAbsent() throws Exception {
        // A key with a slash still saves, loads and clears.
        store.saveSession("a/b", new Session("t", "u", 7));
        assertEquals(new Session("t", "u", 7), store.loadSession("a/b").orElseThrow());
        store.clearSession("a/b");
        assertTrue(store.loadSession("a/b").isEmpty());

        store.saveSeenAnnouncements(Set.of("x"));
        assertEquals(Set.of("x"), store.loadSeenAnnouncements());
        // Truncated JSON, a session without a token and malformed config must each read as absent
        // rather than throw.
        Files.writeString(store.dir().resolve("seen-announcements.json"), "[\"x\",");
        Files.writeString(store.dir().resolve("session-p.json"), "{\"user_id\": \"u\"}");
        Files.writeString(store.dir().resolve("config.json"), "{oops");
        assertTrue(store.loadSeenAnnouncements().isEmpty());
        assertTrue(store.loadSession("p").isEmpty());
        assertEquals(ConfigCache.Source.BUILT_IN, new ConfigCache(store).source());
    }
}
