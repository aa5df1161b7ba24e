/*
 * STAND-IN for the game's text widget.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** One line of text. */
public class StringWidget extends AbstractWidget {
  public StringWidget(int width, int height, Component message, Font font) {
    super(width, height, message);
  }
}
