/*
 * STAND-IN for the game and its mod loader in their host's part, which no registry serves. One
 * short start: it reads each META-INF/neoforge.mods.toml on the classpath into a ModContainer,
 * constructs the given @Mod classes (both dists: a singleplayer client with its own server),
 * posts RegisterCommandsEvent, logs the player in with an offline id and ticks the server every
 * 50 ms on one server thread. Typed lines run on that thread: "/..." is a command of the player,
 * "config" opens and prints each mod's config screen, "quit" stops. Chat prints one line each.
 * Start: the player name, then the @Mod classes; the game directory is run/.
 */
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Loads mods, runs the server thread and takes typed lines. */
public final class GameLauncher {
  private static final Logger LOG = LoggerFactory.getLogger(GameLauncher.class);

  private final Consumer<String> out;
  private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
  private final MinecraftServer server = new MinecraftServer();
  private final ScheduledExecutorService serverThread =
      Executors.newSingleThreadScheduledExecutor(task -> new Thread(task, "Server thread"));
  private final List<ModContainer> containers = new ArrayList<>();
  private ServerPlayer player;

  /** Sets the game directory before any mod class loads; chat lines go to out. */
  public GameLauncher(Path gameDir, Consumer<String> out) {
    FMLPaths.setGameDir(gameDir);
    this.out = out;
  }

  /** Reads the mods' metadata, constructs each @Mod class and registers the commands. */
  public void load(List<String> modClasses) throws Exception {
    for (URL file : Collections.list(
        getClass().getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
      List<Config> mods = TomlFormat.instance().createParser().parse(file).get("mods");
      for (Config mod : mods) {
        ModContainer container = new ModContainer(new ModContainer.ModInfo(
            mod.get("modId"), mod.get("version"), mod.get("displayName")));
        ModList.get().add(container);
        containers.add(container);
      }
    }
    for (String name : modClasses) {
      Class<?> type = Class.forName(name);
      String modId = type.getAnnotation(Mod.class).value();
      ModContainer container = ModList.get().getModContainerById(modId)
          .orElseThrow(() -> new IllegalStateException(
              "No mod " + modId + " in META-INF/neoforge.mods.toml"));
      Constructor<?> constructor = type.getConstructors()[0];
      constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
          .map(parameter -> parameter == IEventBus.class ? container.getEventBus() : container)
          .toArray());
    }
    NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
  }

  /** Logs the player in with its offline id, then starts the ticks. */
  public void join(String name) throws Exception {
    UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    player = new ServerPlayer(id, name, out);
    onServerThread(() -> {
      server.getPlayerList().add(player);
      NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    });
    serverThread.scheduleAtFixedRate(this::tick, 50, 50, TimeUnit.MILLISECONDS);
  }

  private void tick() {
    try {
      NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    } catch (RuntimeException e) {
      LOG.error("Server tick failed", e);
    }
  }

  /** Runs one typed line on the server thread and waits for it. */
  public void type(String line) throws Exception {
    onServerThread(() -> {
      if (line.startsWith("/")) {
        try {
          dispatcher.execute(line.substring(1), new CommandSourceStack(player));
        } catch (CommandSyntaxException e) {
          out.accept(e.getMessage());
        }
      } else if (line.equals("config")) {
        for (ModContainer container : containers) {
          IConfigScreenFactory factory = container.getExtensionPoint(IConfigScreenFactory.class);
          if (factory != null) {
            factory.createScreen(new Minecraft(), null).rows().forEach(out);
          }
        }
      } else {
        out.accept("Type /<command>, config or quit");
      }
    });
  }

  private void onServerThread(Runnable task) throws InterruptedException, ExecutionException {
    serverThread.submit(task).get();
  }

  public void stop() {
    serverThread.shutdownNow();
  }

  public static void main(String[] args) throws Exception {
    GameLauncher game = new GameLauncher(Path.of("run"), System.out::println);
    game.load(List.of(args).subList(1, args.length));
    game.join(args[0]);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line = in.readLine(); line != null && !line.trim().equals("quit");
        line = in.readLine()) {
      if (!line.isBlank()) {
        try {
          game.type(line.trim());
        } catch (ExecutionException e) {
          LOG.error("Command failed", e.getCause());
        }
      }
    }
    game.stop();
  }
}
