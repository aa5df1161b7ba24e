/*
 * Builds the Buddy section of the NeoForge config screen and adds extra rows that are not config
 * values. These are the mod icon and, when the saved backend URL is not the official host, a gold
 * warning line. The warning reflects the backend URL stored when these rows are created, not text
 * still being edited on the screen.
 */
package com.taltador.mod;

import com.taltador.core.BackendUrl;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.ImageWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;

/**
 * The per-mod config screen: the packaged Buddy icon above the standard editable list of
 * {@link BuddyConfig}, plus a warning when the backend URL is not the official host or not https.
 */
final class BuddyConfigScreen extends ConfigurationScreen.ConfigurationSectionScreen {

  private static final Identifier ICON =
      Identifier.fromNamespaceAndPath(BuddyMod.MOD_ID, "textures/icon.png");
  private static final int ICON_PIXELS = 24;
  /**
   * The packaged texture is treated as 512x512 and drawn scaled down to 24x24.
   */
  private static final int ICON_SOURCE_PIXELS = 512;

  BuddyConfigScreen(Screen parent, ModConfig.Type type, ModConfig modConfig, Component title) {
    super(parent, type, modConfig, title);
  }

  @Override
  protected Collection<? extends Element> createSyntheticValues() {
    Collection<Element> elements = new ArrayList<>();
    elements.add(
        new Element(
            null,
            null,
            ImageWidget.texture(ICON_PIXELS, ICON_PIXELS, ICON, ICON_SOURCE_PIXELS, ICON_SOURCE_PIXELS),
            false));

    String backend = BuddyConfig.BACKEND_URL.get().trim();
    // Two cases: an https or localhost URL that is not the official host gets a warning naming
    // that URL; any other URL gets the warning that link codes and tokens will not be sent.
    if (!BackendUrl.isOfficial(backend)) {
      String warning =
          BackendUrl.isSecureOrLocalhost(backend)
              ? "Warning: not the official Buddy backend (https://game-backend.example): " + backend
              : "Warning: this backend is not https - link codes and session tokens will not be sent";
      // The warning text is the row's label, and the attached StringWidget has empty text, so only
      // the label is visible.
      elements.add(
          new Element(
              Component.literal(warning).withStyle(ChatFormatting.GOLD),
              Component.empty(),
              new StringWidget(150, 20, Component.empty(), font),
              false));
    }
    return elements;
  }
}
