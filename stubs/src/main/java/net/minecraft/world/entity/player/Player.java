/*
 * STAND-IN for the game's player entity: an id, a name and a chat line out.
 */
package net.minecraft.world.entity.player;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** A player; chat sent to it goes to the given output. */
public class Player {
  private final UUID id;
  private final String name;
  private final Consumer<String> chat;

  public Player(UUID id, String name, Consumer<String> chat) {
    this.id = id;
    this.name = name;
    this.chat = chat;
  }

  public UUID getUUID() {
    return id;
  }

  public Component getName() {
    return Component.literal(name);
  }

  public void sendSystemMessage(Component message) {
    chat.accept(message.getString());
  }
}
