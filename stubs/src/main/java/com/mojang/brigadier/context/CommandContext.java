/*
 * STAND-IN for the game's command library: the context a command runs in.
 */
package com.mojang.brigadier.context;

/** Holds the source that typed the command. */
public class CommandContext<S> {
  private final S source;

  public CommandContext(S source) {
    this.source = source;
  }

  public S getSource() {
    return source;
  }
}
