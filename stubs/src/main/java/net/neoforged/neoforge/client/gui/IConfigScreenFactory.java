/*
 * STAND-IN for the mod loader's config screen extension point.
 */
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Builds a mod's config screen when it is opened from the mods list. */
@FunctionalInterface
public interface IConfigScreenFactory {
  Screen createScreen(Minecraft minecraft, Screen parent);
}
