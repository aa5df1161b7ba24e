/*
 * STAND-IN for the game's widgets: with no renderer, a widget describes itself as text.
 */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A widget of a size, with its message. */
public abstract class AbstractWidget {
  protected final int width;
  protected final int height;
  protected final Component message;

  protected AbstractWidget(int width, int height, Component message) {
    this.width = width;
    this.height = height;
    this.message = message;
  }

  /** What the widget would draw. */
  public String describe() {
    return message.toString();
  }
}
