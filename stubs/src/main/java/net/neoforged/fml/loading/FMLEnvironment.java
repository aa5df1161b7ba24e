/*
 * STAND-IN for the mod loader's environment: the stand-in host is always a development run.
 */
package net.neoforged.fml.loading;

/** Facts about the running game. */
public final class FMLEnvironment {
  private FMLEnvironment() {}

  public static boolean isProduction() {
    return false;
  }
}
