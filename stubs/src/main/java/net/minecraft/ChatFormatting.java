/*
 * STAND-IN for the game's chat colours: the ones the mod uses.
 */
package net.minecraft;

/** Text colours. */
public enum ChatFormatting {
  GOLD
}
