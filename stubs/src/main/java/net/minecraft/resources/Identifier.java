/*
 * STAND-IN for the game's resource names: a namespace and a path.
 */
package net.minecraft.resources;

/** Names a resource under assets/<namespace>/<path>. */
public record Identifier(String namespace, String path) {
  public static Identifier fromNamespaceAndPath(String namespace, String path) {
    return new Identifier(namespace, path);
  }

  @Override
  public String toString() {
    return namespace + ":" + path;
  }
}
