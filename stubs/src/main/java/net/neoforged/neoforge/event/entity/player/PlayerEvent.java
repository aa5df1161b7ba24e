/*
 * STAND-IN for the mod loader's player events.
 */
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/** An event about one player. */
public abstract class PlayerEvent extends Event {
  private final Player player;

  protected PlayerEvent(Player player) {
    this.player = player;
  }

  public Player getEntity() {
    return player;
  }

  /** Posted when a player has joined the server. */
  public static class PlayerLoggedInEvent extends PlayerEvent {
    public PlayerLoggedInEvent(Player player) {
      super(player);
    }
  }
}
