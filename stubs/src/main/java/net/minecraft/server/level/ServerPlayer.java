/*
 * STAND-IN for the game's server-side player.
 */
package net.minecraft.server.level;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Player;

/** A player connected to the server. */
public class ServerPlayer extends Player {
  public ServerPlayer(UUID id, String name, Consumer<String> chat) {
    super(id, name, chat);
  }
}
