/*
 * STAND-IN for the mod loader's command registration event.
 */
package net.neoforged.neoforge.event;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.Event;

/** Posted when the server builds its commands. */
public class RegisterCommandsEvent extends Event {
  private final CommandDispatcher<CommandSourceStack> dispatcher;

  public RegisterCommandsEvent(CommandDispatcher<CommandSourceStack> dispatcher) {
    this.dispatcher = dispatcher;
  }

  public CommandDispatcher<CommandSourceStack> getDispatcher() {
    return dispatcher;
  }
}
