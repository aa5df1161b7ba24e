/*
 * STAND-IN for the game's chat text: plain text with an optional colour, shown as text.
 */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** A piece of chat text. */
public final class Component {
  private final String text;
  private final ChatFormatting style;

  private Component(String text, ChatFormatting style) {
    this.text = text;
    this.style = style;
  }

  public static Component literal(String text) {
    return new Component(text, null);
  }

  public static Component empty() {
    return literal("");
  }

  public Component withStyle(ChatFormatting format) {
    return new Component(text, format);
  }

  public String getString() {
    return text;
  }

  /** The text, led by its colour in brackets when it has one. */
  @Override
  public String toString() {
    return style == null ? text : "[" + style + "] " + text;
  }
}
