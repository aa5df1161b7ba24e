/*
 * On the client dist only, this registers a config screen factory, so the mod list opens
 * NeoForge's standard configuration screen and builds its section pages as BuddyConfigScreen
 * instances.
 */
package com.taltador.mod;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Client-dist entry: registers the config screen. Linking, sessions and network I/O
 * live server-side in {@link BuddyMod}/{@link BuddyRuntime}.
 */
@Mod(value = BuddyMod.MOD_ID, dist = Dist.CLIENT)
public class BuddyClient {
  public BuddyClient(ModContainer container) {
    container.registerExtensionPoint(
        IConfigScreenFactory.class,
        (mc, parent) ->
            new ConfigurationScreen(
                container,
                parent,
                (screen, type, modConfig, title) ->
                    new BuddyConfigScreen(screen, type, modConfig, title)));
  }
}
