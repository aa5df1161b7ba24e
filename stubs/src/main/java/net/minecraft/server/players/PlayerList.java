/*
 * STAND-IN for the game's list of connected players.
 */
package net.minecraft.server.players;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** The players online, by id. */
public class PlayerList {
  private final Map<UUID, ServerPlayer> players = new ConcurrentHashMap<>();

  public void add(ServerPlayer player) {
    players.put(player.getUUID(), player);
  }

  public ServerPlayer getPlayer(UUID id) {
    return players.get(id);
  }

  public List<ServerPlayer> getPlayers() {
    return List.copyOf(players.values());
  }
}
