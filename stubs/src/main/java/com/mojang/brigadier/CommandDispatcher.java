/*
 * STAND-IN for the game's command library: registers literal command trees and runs typed lines.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The registered commands by their first word. */
public class CommandDispatcher<S> {
  private final Map<String, LiteralArgumentBuilder<S>> roots = new ConcurrentHashMap<>();

  public void register(LiteralArgumentBuilder<S> command) {
    roots.put(command.getLiteral(), command);
  }

  /** Runs a line typed without its leading slash, word by word down the tree. */
  public int execute(String input, S source) throws CommandSyntaxException {
    String[] words = input.trim().split("\\s+");
    LiteralArgumentBuilder<S> node = roots.get(words[0]);
    for (int i = 1; node != null && i < words.length; i++) {
      node = node.child(words[i]);
    }
    if (node == null || node.getCommand() == null) {
      throw new CommandSyntaxException("Unknown or incomplete command: " + input.trim());
    }
    return node.getCommand().run(new CommandContext<>(source));
  }
}
