/*
 * STAND-IN for the mod loader's config spec: values with defaults and comments, bound to a TOML
 * file (night-config) that is written with the defaults when absent and read again whenever it
 * changes on disk. A missing value, one of the wrong type or one out of range reads as its default.
 */
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The config values of one mod config, in declaration order. */
public class ModConfigSpec {
  private final List<ConfigValue<?>> values;
  private Path file;
  private String stamp = "";
  private Map<String, Object> loaded = Map.of();

  private ModConfigSpec(List<ConfigValue<?>> values) {
    this.values = List.copyOf(values);
    for (ConfigValue<?> value : values) {
      value.spec = this;
    }
  }

  /** Binds the spec to its file, writing the defaults and comments when the file is absent. */
  public synchronized void load(Path path) {
    file = path;
    if (Files.notExists(path)) {
      CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
      for (ConfigValue<?> value : values) {
        config.set(value.key, value.defaultValue);
        config.setComment(value.key, String.join("\n", value.comment));
      }
      try {
        Files.createDirectories(path.getParent());
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      TomlFormat.instance().createWriter().write(config, path, WritingMode.REPLACE);
    }
    reloadIfChanged();
  }

  /** Each value as "key = value", as the config screen lists them. */
  public List<String> valueRows() {
    List<String> rows = new ArrayList<>();
    for (ConfigValue<?> value : values) {
      rows.add(value.key + " = " + value.get());
    }
    return rows;
  }

  private synchronized Object raw(String key) {
    reloadIfChanged();
    return loaded.get(key);
  }

  private void reloadIfChanged() {
    if (file == null) {
      return;
    }
    try {
      String now = Files.getLastModifiedTime(file) + "/" + Files.size(file);
      if (!now.equals(stamp)) {
        stamp = now;
        loaded = TomlFormat.instance().createParser()
            .parse(file, FileNotFoundAction.THROW_ERROR).valueMap();
      }
    } catch (IOException | ParsingException e) {
      loaded = Map.of();
    }
  }

  /** Declares values in order; {@link #build()} makes the spec. */
  public static class Builder {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private String[] comment = new String[0];

    public Builder comment(String... lines) {
      comment = lines;
      return this;
    }

    public <T> ConfigValue<T> define(String key, T defaultValue) {
      return add(new ConfigValue<>(key, defaultValue, comment));
    }

    public IntValue defineInRange(String key, int defaultValue, int min, int max) {
      return add(new IntValue(key, defaultValue, comment, min, max));
    }

    private <V extends ConfigValue<?>> V add(V value) {
      values.add(value);
      comment = new String[0];
      return value;
    }

    public ModConfigSpec build() {
      return new ModConfigSpec(values);
    }
  }

  /** One value; reads the file's current value, or the default. */
  public static class ConfigValue<T> {
    final String key;
    final T defaultValue;
    final String[] comment;
    ModConfigSpec spec;

    ConfigValue(String key, T defaultValue, String[] comment) {
      this.key = key;
      this.defaultValue = defaultValue;
      this.comment = comment;
    }

    public T get() {
      T value = spec == null ? null : convert(spec.raw(key));
      return value == null ? defaultValue : value;
    }

    /** The file's value as T, or null when it is missing or not valid. */
    @SuppressWarnings("unchecked")
    T convert(Object raw) {
      return defaultValue.getClass().isInstance(raw) ? (T) raw : null;
    }
  }

  /** A whole number within a range. */
  public static class IntValue extends ConfigValue<Integer> {
    private final int min;
    private final int max;

    IntValue(String key, int defaultValue, String[] comment, int min, int max) {
      super(key, defaultValue, comment);
      this.min = min;
      this.max = max;
    }

    @Override
    Integer convert(Object raw) {
      if ((raw instanceof Integer || raw instanceof Long)
          && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max) {
        return ((Number) raw).intValue();
      }
      return null;
    }
  }
}
