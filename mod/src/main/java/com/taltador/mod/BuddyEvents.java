/*
 * Forwards player logins and server ticks to the shared runtime. Each tick delivers every queued
 * notice on the server thread and drops notices for players who are offline. After a config
 * refresh it re-runs the update checks for every connected player.
 */
package com.taltador.mod;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Routes server events into {@link BuddyRuntime}. */
public final class BuddyEvents {
  private BuddyEvents() {}

  public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) {
      BuddyRuntime.get().onJoin(player);
    }
  }

  /**
   * refreshConfigOnce comes first, so the startup fetch begins on the first tick. Its completion
   * sets the refreshed flag, which a later tick consumes below.
   */
  public static void onServerTick(ServerTickEvent.Post event) {
    BuddyRuntime runtime = BuddyRuntime.get();
    // Fetches the backend config once per process.
    runtime.refreshConfigOnce();

    MinecraftServer server = event.getServer();
    // Drains the whole queue each tick. A notice whose player has left is discarded, not
    // re-queued.
    for (BuddyRuntime.Notice notice = runtime.pollNotice(); notice != null; notice = runtime.pollNotice()) {
      ServerPlayer player = server.getPlayerList().getPlayer(notice.player());
      if (player != null) {
        player.sendSystemMessage(Component.literal("[Buddy] " + notice.text()));
      }
    }

    if (runtime.consumeConfigRefreshed()) {
      for (ServerPlayer player : server.getPlayerList().getPlayers()) {
        runtime.notifyUpdates(player.getUUID());
      }
    }
  }
}
