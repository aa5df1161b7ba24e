/*
 * Common entry point, loaded on both dists. It registers the COMMON config spec and hooks command
 * registration, player login and post-tick handlers so the runtime is driven by the game.
 */
package com.taltador.mod;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * Common entry point: registers the config, the commands and the server event listeners.
 * The client config screen lives in {@link BuddyClient}, guarded by the client dist.
 */
@Mod(BuddyMod.MOD_ID)
public class BuddyMod {
  public static final String MOD_ID = "buddy";
  public static final Logger LOGGER = LogUtils.getLogger();

  public BuddyMod(IEventBus modEventBus, ModContainer modContainer) {
    modContainer.registerConfig(ModConfig.Type.COMMON, BuddyConfig.SPEC);

    // These listeners go on NeoForge.EVENT_BUS, the game bus, not on the mod event bus passed in,
    // because commands, logins and ticks are game events.
    NeoForge.EVENT_BUS.addListener(BuddyCommands::register);
    NeoForge.EVENT_BUS.addListener(BuddyEvents::onPlayerLogin);
    NeoForge.EVENT_BUS.addListener(BuddyEvents::onServerTick);

    LOGGER.info("Buddy loaded: /buddy link and /buddy status");
  }
}
