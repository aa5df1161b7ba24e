/*
 * STAND-IN for the mod loader's physical sides.
 */
package net.neoforged.api.distmarker;

/** The side a mod class is loaded on. */
public enum Dist {
  CLIENT
}
