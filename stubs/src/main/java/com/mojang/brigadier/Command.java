/*
 * STAND-IN for the game's command library (not served by any registry we reach): what a command
 * node runs.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The action of a command; returns a result count. */
@FunctionalInterface
public interface Command<S> {
  int run(CommandContext<S> context) throws CommandSyntaxException;
}
