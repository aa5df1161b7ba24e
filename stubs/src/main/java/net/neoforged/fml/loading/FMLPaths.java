/*
 * STAND-IN for the mod loader's paths, under the game directory the host sets.
 */
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Directories of the running game. */
public enum FMLPaths {
  CONFIGDIR("config");

  private static volatile Path gameDir = Path.of("run");
  private final String relative;

  FMLPaths(String relative) {
    this.relative = relative;
  }

  /** Called by the host before any mod loads. */
  public static void setGameDir(Path dir) {
    gameDir = dir;
  }

  public Path get() {
    return gameDir.resolve(relative);
  }
}
