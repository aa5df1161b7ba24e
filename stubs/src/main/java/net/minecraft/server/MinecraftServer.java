/*
 * STAND-IN for the game's server: only its player list.
 */
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

/** The running server. */
public class MinecraftServer {
  private final PlayerList players = new PlayerList();

  public PlayerList getPlayerList() {
    return players;
  }
}
