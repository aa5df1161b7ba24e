/*
 * The mod's jobs as a player meets them: BuddyMod and BuddyClient loaded by the game stand-in's
 * own loading code in a temp game directory, talking to the backend stand-in, commands typed as
 * the player. The runtime is one per process, so the game is started once for the whole class.
 */
package com.taltador.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.BackendServer;
import standin.GameLauncher;

/**
 * Starts one backend server and one game for the whole class, loads BuddyMod and BuddyClient into
 * the game, points the settings file at the local backend and joins as "Dev" before any test runs.
 * All tests share one chat log, so each records a mark at chat.size() before typing and waits only
 * for lines after it. Tests that change the backend's config file or the settings file put them
 * back in finally blocks, so later tests see the original setup whatever order they run in. Lines
 * produced at join are searched from index 0.
 */
class ModJobsTest {
  /**
   * The JSON lacks its closing brace, so a test can append fields before closing it.
   */
  private static final String CONFIG = "{\"version\": 2, \"min_mod_version\": \"0.1.0\","
      + " \"latest_version\": \"0.2.0\", \"update_available\": true";

  @TempDir
  static Path dir;
  /**
   * Chat lines arrive from other threads, so the list is synchronized, and waitFor holds its lock
   * while scanning.
   */
  private static final List<String> chat = Collections.synchronizedList(new ArrayList<>());
  private static BackendServer backend;
  private static GameLauncher game;
  private static String defaultSettings;

  @BeforeAll
  static void start() throws Exception {
    Files.createDirectories(dir.resolve("data"));
    Files.writeString(dir.resolve("data/config.json"), CONFIG + "}");
    Files.writeString(dir.resolve("data/announcements.json"), "{\"announcements\": ["
        + "{\"id\": \"one\", \"title\": \"First news\"}, {\"id\": \"two\", \"title\": \"Second news\"},"
        + " {\"id\": \"three\", \"title\": \"Third news\"}]}");
    backend = new BackendServer(0, dir.resolve("data"));
    backend.start();

    game = new GameLauncher(dir.resolve("game"), chat::add);
    game.load(List.of(BuddyMod.class.getName(), BuddyClient.class.getName()));
    // After load the settings file holds the mod's defaults; they are kept for the first test
    // before the backend URL is overwritten.
    Path settings = dir.resolve("game/config/buddy-common.toml");
    defaultSettings = Files.readString(settings);
    Files.writeString(settings, "backendUrl = \"http://localhost:" + backend.port() + "\"\n"
        + "siteUrl = \"\"\n");
    // Joining only after the settings point at the local backend makes the join notices come from
    // it.
    game.join("Dev");
  }

  @AfterAll
  static void stop() {
    game.stop();
    backend.stop();
  }

  @Test
  void loadWritesTheDefaultSettingsAndRegistersTheCommands() throws Exception {
    assertTrue(defaultSettings.contains("backendUrl = \"http://localhost:3000\""), defaultSettings);
    assertTrue(defaultSettings.contains("requestTimeoutSeconds = 15"), defaultSettings);
    // The unknown subcommand must get the dispatcher's "Unknown or incomplete command" line in
    // chat.
    int mark = chat.size();
    game.type("/buddy nothing");
    waitFor(mark, "Unknown or incomplete command: buddy nothing");
  }

  @Test
  void statusUsesTheSettingsFileAndReportsTheFreshConfig() throws Exception {
    int mark = chat.size();
    game.type("/buddy status");
    // The URL shown comes from the edited settings file, not the default.
    waitFor(mark, "[Buddy] mod v0.1.0 | backend: http://localhost:" + backend.port());
    waitFor(mark, "[Buddy] Config v2 loaded, minimum mod version 0.1.0");
  }

  @Test
  void linkGivesACodeAndSavesTheSessionOnceConfirmed() throws Exception {
    int mark = chat.size();
    game.type("/buddy link");
    String line = waitFor(mark, "[Buddy] Your link code is ");
    assertTrue(line.contains("open the Buddy website's link page"), line);
    assertEquals(200, confirm(backend, line));

    waitFor(mark, "[Buddy] Linked! ");
    // The saved session file name starts with "session-" under the mod's config folder.
    try (var files = Files.list(dir.resolve("game/config/buddy"))) {
      assertTrue(files.anyMatch(file -> file.getFileName().toString().startsWith("session-")));
    }
    mark = chat.size();
    game.type("/buddy status");
    waitFor(mark, "[Buddy] free plan, 0 tasks");
  }

  @Test
  void linkAfterABackendUrlEditAsksTheNewBackend() throws Exception {
    int mark = chat.size();
    game.type("/buddy link");
    waitFor(mark, "[Buddy] Your link code is ");
    // A second server on the same data has a different port, so a link code it confirms proves
    // which backend the mod asked.
    BackendServer moved = new BackendServer(0, dir.resolve("data"));
    moved.start();
    Path settings = dir.resolve("game/config/buddy-common.toml");
    String before = Files.readString(settings);
    try {
      Files.writeString(settings, before.replace(":" + backend.port(), ":" + moved.port()));
      mark = chat.size();
      // Status fetches config, so seeing "Config v2 loaded" means the mod has picked up the edited
      // URL.
      game.type("/buddy status");
      waitFor(mark, "[Buddy] Config v2 loaded");
      mark = chat.size();
      game.type("/buddy link");
      assertEquals(200, confirm(moved, waitFor(mark, "[Buddy] Your link code is ")));
    } finally {
      Files.writeString(settings, before);
      moved.stop();
    }
  }

  @Test
  void linkIsRefusedUnderMaintenance() throws Exception {
    // Appends maintenance fields to the config, then status refreshes it so the mod sees
    // maintenance before link is typed.
    Files.writeString(dir.resolve("data/config.json"),
        CONFIG + ", \"maintenance\": true, \"maintenance_message\": \"Back at noon.\"}");
    try {
      int mark = chat.size();
      game.type("/buddy status");
      waitFor(mark, "[Buddy] Config v2 loaded");
      mark = chat.size();
      game.type("/buddy link");
      waitFor(mark, "[Buddy] Back at noon.");
      // No "asking the backend" line shows the link was stopped before any request.
      assertFalse(String.join("\n", chat.subList(mark, chat.size())).contains("asking the backend"));
    } finally {
      Files.writeString(dir.resolve("data/config.json"), CONFIG + "}");
      int mark = chat.size();
      game.type("/buddy status");
      waitFor(mark, "[Buddy] Config v2 loaded");
    }
  }

  @Test
  void joinShowsTheUpdateOnceAndAtMostTwoNewAnnouncements() throws Exception {
    waitFor(0, "[Buddy] First news");
    waitFor(0, "[Buddy] Second news");
    waitFor(0, "[Buddy] Update available: Buddy v0.2.0");
    String seen = Files.readString(dir.resolve("game/config/buddy/seen-announcements.json"));
    // The seen list records only the two announcements shown, so "three" must be absent.
    assertTrue(seen.contains("one") && seen.contains("two") && !seen.contains("three"), seen);

    int mark = chat.size();
    game.type("/buddy status");
    waitFor(mark, "[Buddy] Config v2 loaded");
    // Gives a duplicate update notice time to appear after the status refresh before counting.
    Thread.sleep(300);
    assertEquals(1, chat.stream().filter(line -> line.contains("Update available")).count());
    assertFalse(chat.contains("[Buddy] Third news"));
  }

  @Test
  void tickSavesTheFetchedConfigAndDeliversNotices() throws Exception {
    waitFor(0, "[Buddy] ");
    Path saved = dir.resolve("game/config/buddy/config.json");
    // Polls up to 100 times at 100 ms, about 10 s, for the config file to be saved.
    for (int i = 0; i < 100 && !Files.exists(saved); i++) {
      Thread.sleep(100);
    }
    assertTrue(Files.readString(saved).contains("0.2.0"));
  }

  @Test
  void configScreenShowsTheIconAndTheGoldWarning() throws Exception {
    int mark = chat.size();
    // Typing "config" opens the settings screen, whose rows the game writes to chat.
    game.type("config");
    List<String> rows = List.copyOf(chat.subList(mark, chat.size()));
    assertTrue(rows.contains("[image buddy:textures/icon.png 512x512 drawn 24x24]"), rows.toString());
    String backendUrl = "http://localhost:" + backend.port();
    // The gold warning appears because the local backend URL is not the official https host.
    assertTrue(rows.contains("[GOLD] Warning: not the official Buddy backend"
        + " (https://game-backend.example): " + backendUrl), rows.toString());
    assertTrue(rows.contains("backendUrl = " + backendUrl), rows.toString());
  }

  /** Enters the code from a link-code chat line on the backend's link page; its HTTP status. */
  private static int confirm(BackendServer server, String line) throws Exception {
    // Takes the text between "is " and " (valid"; for "... code is ABC (valid ...)" that gives
    // "ABC".
    String code = line.substring(line.indexOf("is ") + 3, line.indexOf(" (valid"));
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(
        URI.create("http://localhost:" + server.port() + "/link?code=" + code)).build(),
        HttpResponse.BodyHandlers.discarding()).statusCode();
  }

  /** The first chat line from index from on that starts with text, waited for up to 15 s. */
  private static String waitFor(int from, String text) throws InterruptedException {
    // 150 tries, 100 ms apart, make the 15 s limit.
    for (int i = 0; i < 150; i++) {
      synchronized (chat) {
        for (String line : chat.subList(from, chat.size())) {
          if (line.startsWith(text)) {
            return line;
          }
        }
      }
      Thread.sleep(100);
    }
    // The failure message includes the whole chat log for diagnosis.
    throw new AssertionError("no chat line starting with " + text + " in " + chat);
  }
}
