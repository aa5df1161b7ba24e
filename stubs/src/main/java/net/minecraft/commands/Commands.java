/*
 * STAND-IN for the game's command helpers.
 */
package net.minecraft.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

/** Builds command nodes for the server's command sources. */
public final class Commands {
  private Commands() {}

  public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
    return LiteralArgumentBuilder.literal(name);
  }
}
