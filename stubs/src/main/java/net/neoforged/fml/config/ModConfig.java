/*
 * STAND-IN for the mod loader's registered config: a spec bound to its file.
 */
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.neoforge.common.ModConfigSpec;

/** One config of a mod. */
public record ModConfig(Type type, ModConfigSpec spec, Path file) {
  /** Where a config applies. */
  public enum Type {
    COMMON
  }
}
