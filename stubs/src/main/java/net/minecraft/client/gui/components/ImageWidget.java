/*
 * STAND-IN for the game's image widget: the texture is loaded from the classpath, as the game
 * loads assets/<namespace>/<path>, and a missing or unreadable one fails.
 */
package net.minecraft.client.gui.components;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A texture drawn at a size. */
public class ImageWidget extends AbstractWidget {
  private final Identifier texture;
  private final BufferedImage image;

  private ImageWidget(int width, int height, Identifier texture, BufferedImage image) {
    super(width, height, Component.empty());
    this.texture = texture;
    this.image = image;
  }

  public static ImageWidget texture(
      int width, int height, Identifier texture, int textureWidth, int textureHeight) {
    String path = "assets/" + texture.namespace() + "/" + texture.path();
    try (InputStream in = ImageWidget.class.getClassLoader().getResourceAsStream(path)) {
      BufferedImage image = in == null ? null : ImageIO.read(in);
      if (image == null) {
        throw new IllegalStateException("Missing texture " + texture + " (" + path + ")");
      }
      return new ImageWidget(width, height, texture, image);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public String describe() {
    return "[image " + texture + " " + image.getWidth() + "x" + image.getHeight()
        + " drawn " + width + "x" + height + "]";
  }
}
