/*
 * STAND-IN for the mod loader's per-mod container: its metadata, its own event bus, its configs
 * (each bound to config/<modid>-<type>.toml) and its extension points.
 */
package net.neoforged.fml;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

/** One loaded mod. */
public class ModContainer {
  /** The mod's entry in META-INF/neoforge.mods.toml. */
  public record ModInfo(String modId, String version, String displayName) {
    public String getVersion() {
      return version;
    }
  }

  private final ModInfo info;
  private final IEventBus eventBus = BusBuilder.builder().build();
  private final List<ModConfig> configs = new CopyOnWriteArrayList<>();
  private final Map<Class<?>, Object> extensionPoints = new ConcurrentHashMap<>();

  public ModContainer(ModInfo info) {
    this.info = info;
  }

  public ModInfo getModInfo() {
    return info;
  }

  public IEventBus getEventBus() {
    return eventBus;
  }

  /** Binds the spec to its file, written with the defaults when absent, and reads it. */
  public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
    ModConfig config = new ModConfig(type, spec, FMLPaths.CONFIGDIR.get()
        .resolve(info.modId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
    spec.load(config.file());
    configs.add(config);
  }

  public List<ModConfig> configs() {
    return configs;
  }

  public <T> void registerExtensionPoint(Class<T> point, T extension) {
    extensionPoints.put(point, extension);
  }

  public <T> T getExtensionPoint(Class<T> point) {
    return point.cast(extensionPoints.get(point));
  }
}
