/*
 * STAND-IN for the mod loader's standard configuration screen. With no renderer it is shown as
 * text: its title, then each config section that the section factory builds, each section with
 * its synthetic rows and then each config value with its current value.
 */
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

/** The config screen of one mod. */
public class ConfigurationScreen extends Screen {
  /** Builds a section screen; the arguments are the parent, type, config and title. */
  @FunctionalInterface
  public interface SectionFactory {
    ConfigurationSectionScreen create(
        ConfigurationScreen parent, ModConfig.Type type, ModConfig modConfig, Component title);
  }

  private final ModContainer container;
  private final SectionFactory sectionFactory;

  public ConfigurationScreen(ModContainer container, Screen parent, SectionFactory sectionFactory) {
    super(Component.literal(container.getModInfo().displayName() + " Configuration"));
    this.container = container;
    this.sectionFactory = sectionFactory;
  }

  @Override
  public List<String> rows() {
    List<String> rows = super.rows();
    for (ModConfig config : container.configs()) {
      Component title = Component.literal(config.type().name().charAt(0)
          + config.type().name().substring(1).toLowerCase(Locale.ROOT) + " settings");
      rows.addAll(sectionFactory.create(this, config.type(), config, title).rows());
    }
    return rows;
  }

  /** One config section: the synthetic rows first, then the config values. */
  public static class ConfigurationSectionScreen extends Screen {
    /** One row: a label, its tooltip, the widget and whether it can be undone. */
    public record Element(Component name, Component tooltip, AbstractWidget widget, boolean undoable) {}

    private final ModConfig modConfig;

    public ConfigurationSectionScreen(
        Screen parent, ModConfig.Type type, ModConfig modConfig, Component title) {
      super(title);
      this.modConfig = modConfig;
    }

    /** Rows that are not config values; none unless a mod adds them. */
    protected Collection<? extends Element> createSyntheticValues() {
      return List.of();
    }

    @Override
    public List<String> rows() {
      List<String> rows = super.rows();
      for (Element element : createSyntheticValues()) {
        List<String> parts = new ArrayList<>();
        if (element.name() != null) {
          parts.add(element.name().toString());
        }
        parts.add(element.widget().describe());
        parts.removeIf(String::isEmpty);
        rows.add(String.join(" ", parts));
      }
      rows.addAll(modConfig.spec().valueRows());
      return rows;
    }
  }
}
