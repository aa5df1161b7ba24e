/*
 * STAND-IN for the game's command source: the player who typed the command.
 */
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command, and where its replies go. */
public class CommandSourceStack {
  private final ServerPlayer player;

  public CommandSourceStack(ServerPlayer player) {
    this.player = player;
  }

  public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
    if (player == null) {
      throw new CommandSyntaxException("A player is required to run this command here");
    }
    return player;
  }

  public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
    player.sendSystemMessage(message.get());
  }

  public void sendFailure(Component message) {
    player.sendSystemMessage(message);
  }
}
