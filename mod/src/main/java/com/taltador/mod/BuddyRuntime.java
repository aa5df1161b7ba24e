/*
 * Holds all server-side Buddy state in one process-wide instance: the local store, the cached
 * backend config, per-player link flows, announcement bookkeeping and a lazily built API client.
 * Methods that call the backend return at once and attach callbacks that run on other threads.
 * Those callbacks touch only thread-safe fields and push Notice records onto a concurrent queue,
 * which BuddyEvents drains on the server tick. A config refresh sets a flag that the tick consumes
 * to re-run update notices. Exceptions thrown while starting a request become a log entry or a
 * notice.
 */
package com.taltador.mod;

import com.taltador.core.Announcement;
import com.taltador.core.AnnouncementRules;
import com.taltador.core.BuddyApi;
import com.taltador.core.ConfigCache;
import com.taltador.core.JdkHttpTransport;
import com.taltador.core.LinkFlow;
import com.taltador.core.LocalStore;
import com.taltador.core.ServerConfig;
import com.taltador.core.Session;
import com.taltador.core.UpdatePolicy;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Per-server runtime wiring {@code buddy-core} to Minecraft: the HTTP transport, the cached
 * backend config, per-player link flows, and the tick/login-driven notifications. Results from
 * asynchronous work are queued as {@link Notice}s and delivered on the server tick.
 */
public final class BuddyRuntime {
  /** One chat line owed to a specific player, drained from the worker threads by the tick. */
  public record Notice(UUID player, String text) {}

  private static final Logger LOG = Logger.getLogger("buddy");
  /**
   * Created eagerly when the class loads, so the store path is resolved and the saved announcement
   * ids are read the first time anything touches BuddyRuntime.
   */
  private static final BuddyRuntime INSTANCE = new BuddyRuntime();

  private final LocalStore store = new LocalStore(FMLPaths.CONFIGDIR.get().resolve("buddy"));
  private final ConfigCache config = new ConfigCache(store);
  private final Queue<Notice> notices = new ConcurrentLinkedQueue<>();
  /**
   * One flow per player, keyed by the UUID string and reused across /buddy link calls. api() drops
   * them all when it rebuilds the client.
   */
  private final Map<String, LinkFlow> flows = new ConcurrentHashMap<>();
  /**
   * configRefreshRequested lets only the first tick start the startup fetch. configRefreshed is a
   * one-shot signal that new config arrived, read and cleared by consumeConfigRefreshed.
   */
  private final AtomicBoolean configRefreshRequested = new AtomicBoolean();
  private final AtomicBoolean configRefreshed = new AtomicBoolean();
  /**
   * A plain LinkedHashSet, so every read and write goes through seenAnnouncementsLock. It starts
   * from the ids saved in the local store.
   */
  private final Set<String> seenAnnouncements = new LinkedHashSet<>(store.loadSeenAnnouncements());
  private final Object seenAnnouncementsLock = new Object();
  /**
   * -1 means no fetch has succeeded yet or a new one is in flight. announcementsShown only ever
   * grows during the process.
   */
  private final AtomicInteger announcementsFetched = new AtomicInteger(-1);
  private final AtomicInteger announcementsShown = new AtomicInteger();
  /**
   * Per-player flags that are never cleared: each kind of update line is queued at most once per
   * player per process, even across rejoins and repeated refreshes.
   */
  private final Set<UUID> availableUpdateShown = ConcurrentHashMap.newKeySet();
  private final Set<UUID> requiredUpdateShown = ConcurrentHashMap.newKeySet();

  /**
   * These three fields are read and written only inside the synchronized api() method.
   */
  private JdkHttpTransport transport;
  private BuddyApi api;
  private String apiUrl;

  private BuddyRuntime() {}

  public static BuddyRuntime get() {
    return INSTANCE;
  }

  public ConfigCache config() {
    return config;
  }

  public LocalStore store() {
    return store;
  }

  /** The running mod's own version, from the mods list. */
  public String modVersion() {
    // Returns "0.0.0" when no container with this mod id is found.
    return ModList.get()
        .getModContainerById(BuddyMod.MOD_ID)
        .map(container -> container.getModInfo().getVersion().toString())
        .orElse("0.0.0");
  }

  public Optional<Session> session(ServerPlayer player) {
    return store.loadSession(player.getUUID().toString());
  }

  public LinkFlow flowFor(ServerPlayer player) {
    String key = player.getUUID().toString();
    // A new flow is built with the API client that is current at that moment and keeps that client
    // while the map entry lives. api() runs first, so a rebuild drops the stale flows before the
    // lookup.
    BuddyApi current = api();
    return flows.computeIfAbsent(key, ignored -> new LinkFlow(current, store, key));
  }

  public void notify(UUID player, String text) {
    notices.add(new Notice(player, text));
  }

  public Notice pollNotice() {
    return notices.poll();
  }

  /**
   * Backend reach for {@code /buddy status}: announcement-feed count from the last join fetch
   * (-1 if that fetch failed or hasn't happened) and how many of them this server has shown.
   */
  public int announcementsFetched() {
    return announcementsFetched.get();
  }

  public int announcementsShown() {
    return announcementsShown.get();
  }

  /** Call on login: update notices from the cached config, then a fresh announcement fetch. */
  public void onJoin(ServerPlayer player) {
    // Update notices come from config already cached, so they are queued at once. Announcements
    // arrive later, when the fetch completes.
    notifyUpdates(player.getUUID());
    fetchAnnouncements(player.getUUID());
  }

  /** Call on login and after a config refresh. Only network-loaded configs report updates. */
  public void notifyUpdates(UUID player) {
    // Returns early unless the config came from the network, so cached or built-in configs never
    // trigger update lines. A later network refresh reaches this again through the tick.
    if (config.source() != ConfigCache.Source.NETWORK) {
      return;
    }
    ServerConfig current = config.get();
    UpdatePolicy.availableLine(current).ifPresent(line -> {
      // Set.add returns false when the player is already present, so each line is queued only the
      // first time.
      if (availableUpdateShown.add(player)) {
        notify(player, line);
      }
    });
    UpdatePolicy.requiredLine(current).ifPresent(line -> {
      if (requiredUpdateShown.add(player)) {
        notify(player, line);
      }
    });
  }

  public boolean consumeConfigRefreshed() {
    return configRefreshed.getAndSet(false);
  }

  /** One fetch per join; already-shown announcement ids are remembered in the local store. */
  private void fetchAnnouncements(UUID player) {
    try {
      // Reset before the request. The error branch never sets it, so a failed fetch leaves -1
      // behind.
      announcementsFetched.set(-1); // a fetch is in flight; don't show a stale count
      api().announcements().whenComplete((items, error) -> {
        if (error != null) {
          LOG.log(Level.FINE, "announcements unavailable: " + describe(error));
          return;
        }
        announcementsFetched.set(items.size());
        List<Announcement> shown;
        // Selecting and remembering under one lock means two fetches finishing together cannot
        // both pick the same announcement. For example, when two players join at once, the second
        // completion sees the ids added by the first and gets an empty list. New announcements
        // therefore go only to the player whose join found them.
        synchronized (seenAnnouncementsLock) {
          shown = AnnouncementRules.selectNew(items, seenAnnouncements);
          if (!shown.isEmpty()) {
            Set<String> updated = AnnouncementRules.remember(seenAnnouncements, shown);
            // The final field is refilled in place with the merged set, then the whole set is
            // persisted. This happens only when something new was selected.
            seenAnnouncements.clear();
            seenAnnouncements.addAll(updated);
            store.saveSeenAnnouncements(seenAnnouncements);
          }
        }
        announcementsShown.addAndGet(shown.size());
        for (Announcement announcement : shown) {
          for (String line : announcement.chatLines()) {
            notify(player, line);
          }
        }
      });
    } catch (RuntimeException e) {
      LOG.log(Level.FINE, "announcements unavailable: " + describe(e));
    }
  }

  /** First-tick refresh, once per process; failures are logged and the cached config stays in use. */
  public void refreshConfigOnce() {
    // compareAndSet lets exactly one caller through, even if calls race. A failed startup fetch is
    // not retried here, and the previous cached config stays in use.
    if (!configRefreshRequested.compareAndSet(false, true)) {
      return;
    }
    try {
      config.refresh(api()).whenComplete((loaded, error) -> {
        if (error != null) {
          LOG.log(Level.INFO, "using cached Buddy config: " + describe(error));
        } else {
          configRefreshed.set(true);
          LOG.info("Buddy config v"
              + loaded.version()
              + " loaded ("
              + loaded.minModVersion()
              + " min mod version)");
        }
      });
    } catch (RuntimeException e) {
      LOG.warning("cannot refresh Buddy config: " + e.getMessage());
    }
  }

  /** {@code /buddy status}: re-fetch the config now and report what is live. */
  public void refreshConfigNow(UUID player) {
    try {
      // Unlike the startup refresh, a failure here goes to the requesting player as a notice
      // instead of the log.
      config.refresh(api()).whenComplete((loaded, error) -> {
        if (error != null) {
          notify(player, "Config refresh failed: " + describe(error));
          return;
        }
        // Lets the next tick re-check update notices for online players.
        configRefreshed.set(true);
        notify(player, "Config v"
            + loaded.version()
            + " loaded, minimum mod version "
            + loaded.minModVersion());
      });
    } catch (RuntimeException e) {
      notify(player, "Config refresh failed: " + e.getMessage());
    }
  }

  /** {@code /buddy status}: re-read the live profile for a linked player. */
  public void refreshMeNow(UUID player, String sessionToken) {
    try {
      // The same notice path handles both outcomes: an error message on failure, or the profile's
      // own description on success.
      api().me(sessionToken).whenComplete((me, error) -> notify(
          player,
          error != null
              ? "Could not read your profile: " + describe(error)
              : me.describe()));
    } catch (RuntimeException e) {
      notify(player, "Could not read your profile: " + e.getMessage());
    }
  }

  public ServerConfig currentConfig() {
    return config.get();
  }

  /** Rebuilt whenever the configured backend URL changes. */
  private synchronized BuddyApi api() {
    // The URL is read on every call, so an edited backendUrl takes effect on the next request. The
    // old transport is closed before its replacement is built, and the link flows built on it are
    // dropped. The timeout and mod version are re-read only on a rebuild.
    String url = BuddyConfig.BACKEND_URL.get().trim();
    if (api == null || !url.equals(apiUrl)) {
      if (transport != null) {
        transport.close();
      }
      flows.clear();
      transport = new JdkHttpTransport(
          Duration.ofSeconds(BuddyConfig.REQUEST_TIMEOUT_SECONDS.get()));
      api = new BuddyApi(transport, url, modVersion());
      apiUrl = url;
    }
    return api;
  }

  /**
   * Unwraps CompletionException layers and message-less wrappers down to the first throwable with
   * a message. Example: CompletionException wrapping IOException("timed out") yields "timed out".
   * If the chain ends in an exception without a message, its simple class name is returned.
   */
  static String describe(Throwable error) {
    Throwable cause = error;
    while (cause.getCause() != null
        && (cause instanceof CompletionException || cause.getMessage() == null)) {
      cause = cause.getCause();
    }
    String message = cause.getMessage();
    return message == null ? cause.getClass().getSimpleName() : message;
  }
}
