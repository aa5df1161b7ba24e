/*
 * STAND-IN for the mod loader's game event bus, a real bus from net.neoforged:bus.
 */
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/** Holds the game bus. */
public final class NeoForge {
  /** Commands, logins and ticks are posted here. */
  public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

  private NeoForge() {}
}
