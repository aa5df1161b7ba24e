/*
 * STAND-IN for the mod loader's list of loaded mods.
 */
package net.neoforged.fml;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** The loaded mods by id. */
public final class ModList {
  private static final ModList INSTANCE = new ModList();
  private final Map<String, ModContainer> containers = new ConcurrentHashMap<>();

  public static ModList get() {
    return INSTANCE;
  }

  /** Called by the host for each mod it loads. */
  public void add(ModContainer container) {
    containers.put(container.getModInfo().modId(), container);
  }

  public Optional<ModContainer> getModContainerById(String modId) {
    return Optional.ofNullable(containers.get(modId));
  }
}
