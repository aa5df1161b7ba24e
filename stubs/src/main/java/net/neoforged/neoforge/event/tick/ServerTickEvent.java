/*
 * STAND-IN for the mod loader's server tick events.
 */
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** An event of one server tick. */
public abstract class ServerTickEvent extends Event {
  private final MinecraftServer server;

  protected ServerTickEvent(MinecraftServer server) {
    this.server = server;
  }

  public MinecraftServer getServer() {
    return server;
  }

  /** Posted after each tick. */
  public static class Post extends ServerTickEvent {
    public Post(MinecraftServer server) {
      super(server);
    }
  }
}
