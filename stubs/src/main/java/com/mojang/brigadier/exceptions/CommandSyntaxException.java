/*
 * STAND-IN for the game's command library: a command that cannot run as typed.
 */
package com.mojang.brigadier.exceptions;

/** Thrown for unknown or incomplete commands and for sources that cannot run them. */
public class CommandSyntaxException extends Exception {
  public CommandSyntaxException(String message) {
    super(message);
  }
}
