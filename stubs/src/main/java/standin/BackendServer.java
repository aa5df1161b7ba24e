/*
 * STAND-IN for the Buddy backend, a server we do not have. A small working server on the JDK's
 * HttpServer that answers what the mod's BuddyApi sends: link codes confirmed on its own /link
 * page, sessions and tokens for them, /me for a token, and /config and /announcements read from
 * the data directory on each request, so editing those files changes what the mod sees. Its state
 * lives in memory only. Start: port (3000) and data directory (stubs/data) as arguments.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The Buddy backend stand-in: one HttpServer on the loopback address. */
public final class BackendServer {
  private static final Gson GSON = new Gson();
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
  private static final Duration CODE_LIFETIME = Duration.ofMinutes(10);

  /** A link code waiting to be confirmed on the link page. */
  private static final class Code {
    final String mcUuid;
    final Instant expiresAt;
    volatile boolean confirmed;

    Code(String mcUuid, Instant expiresAt) {
      this.mcUuid = mcUuid;
      this.expiresAt = expiresAt;
    }
  }

  private final Map<String, Code> codes = new ConcurrentHashMap<>();
  /** mc_uuid to user id, made on the first link; token to user id. */
  private final Map<String, String> users = new ConcurrentHashMap<>();
  private final Map<String, String> tokens = new ConcurrentHashMap<>();
  private final Path dataDir;
  private final HttpServer server;

  public BackendServer(int port, Path dataDir) throws IOException {
    this.dataDir = dataDir;
    this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 3000;
    BackendServer backend = new BackendServer(port, Path.of(args.length > 1 ? args[1] : "stubs/data"));
    backend.start();
    System.out.println("Buddy backend stand-in on http://localhost:" + backend.port()
        + " (link page: /link), data from " + backend.dataDir.toAbsolutePath());
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public int port() {
    return server.getAddress().getPort();
  }

  private void handle(HttpExchange exchange) throws IOException {
    try (exchange) {
      switch (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()) {
        case "POST /auth/link/start" -> linkStart(exchange);
        case "POST /auth/session" -> session(exchange);
        case "GET /link" -> linkPage(exchange);
        case "GET /config" -> send(exchange, 200, "application/json", Files.readString(dataDir.resolve("config.json")));
        case "GET /announcements" ->
            send(exchange, 200, "application/json", Files.readString(dataDir.resolve("announcements.json")));
        case "GET /me" -> me(exchange);
        default -> error(exchange, 404, "not_found", "no such endpoint");
      }
    } catch (RuntimeException e) {
      error(exchange, 400, "bad_request", String.valueOf(e.getMessage()));
    }
  }

  private void linkStart(HttpExchange exchange) throws IOException {
    String mcUuid = (String) body(exchange).get("mc_uuid");
    if (mcUuid == null) {
      error(exchange, 400, "bad_request", "mc_uuid is required");
      return;
    }
    var code = new StringBuilder();
    for (int i = 0; i < 6; i++) {
      code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
    }
    Instant expiresAt = Instant.now().plus(CODE_LIFETIME).truncatedTo(ChronoUnit.SECONDS);
    codes.put(code.toString(), new Code(mcUuid, expiresAt));
    json(exchange, 200, Map.of("code", code.toString(), "expires_at", expiresAt.toString()));
  }

  /** The website's link page: a form for the code, or the confirmation of ?code=. */
  private void linkPage(HttpExchange exchange) throws IOException {
    String query = exchange.getRequestURI().getQuery();
    String entered = query != null && query.startsWith("code=")
        ? query.substring(5).trim().toUpperCase(Locale.ROOT) : "";
    if (entered.isEmpty()) {
      page(exchange, 200, "<form action=\"/link\">Link code: <input name=\"code\" maxlength=\"6\">"
          + " <button>Link</button></form>");
      return;
    }
    Code code = codes.get(entered);
    if (code == null || expired(code)) {
      page(exchange, code == null ? 404 : 410, "This code is unknown or has expired. Run /buddy link again.");
      return;
    }
    code.confirmed = true;
    page(exchange, 200, "Code " + entered + " confirmed. Go back to the game.");
  }

  private void session(HttpExchange exchange) throws IOException {
    String entered = (String) body(exchange).get("code");
    Code code = entered == null ? null : codes.get(entered);
    if (code == null) {
      error(exchange, 404, "unknown_code", "unknown link code");
    } else if (expired(code)) {
      codes.remove(entered);
      error(exchange, 410, "code_expired", "the link code expired");
    } else if (!code.confirmed) {
      error(exchange, 401, "not_confirmed", "the code is not confirmed on the website yet");
    } else {
      codes.remove(entered);
      String userId = users.computeIfAbsent(code.mcUuid, ignored -> randomHex(8));
      String token = randomHex(32);
      tokens.put(token, userId);
      json(exchange, 200, Map.of("token", token, "user_id", userId, "expires_in_days", 30));
    }
  }

  private void me(HttpExchange exchange) throws IOException {
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    if (authorization == null || !authorization.startsWith("Bearer ")
        || !tokens.containsKey(authorization.substring(7))) {
      error(exchange, 401, "unauthorized", "missing or unknown session token");
      return;
    }
    json(exchange, 200, Map.of(
        "plan", Map.of("plan", "free", "status", "active"),
        "stats", Map.of("tasks_done", 0, "points", 0, "eliminations", 0,
            "best_streak", 0, "current_streak", 0, "flagged", false)));
  }

  private static boolean expired(Code code) {
    return !Instant.now().isBefore(code.expiresAt);
  }

  private static String randomHex(int bytes) {
    byte[] random = new byte[bytes];
    RANDOM.nextBytes(random);
    return HexFormat.of().formatHex(random);
  }

  private static Map<?, ?> body(HttpExchange exchange) throws IOException {
    Map<?, ?> body = GSON.fromJson(
        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
    return body == null ? Map.of() : body;
  }

  private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
    json(exchange, status, Map.of("code", code, "error", message));
  }

  private static void json(HttpExchange exchange, int status, Object body) throws IOException {
    send(exchange, status, "application/json", GSON.toJson(body));
  }

  private static void page(HttpExchange exchange, int status, String html) throws IOException {
    send(exchange, status, "text/html; charset=utf-8",
        "<!doctype html><title>Buddy link</title><h1>Buddy</h1><p>" + html + "</p>");
  }

  private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
  }
}
