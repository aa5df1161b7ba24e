/*
 * STAND-IN for the game's screens: with no renderer, a screen is shown as rows of text.
 */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** A screen with a title. */
public class Screen {
  protected final Font font = new Font();
  protected final Component title;

  protected Screen(Component title) {
    this.title = title;
  }

  /** What the screen shows, one text row each. */
  public List<String> rows() {
    return new ArrayList<>(List.of(title.toString()));
  }
}
