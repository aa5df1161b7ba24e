/*
 * Handles the /buddy link and /buddy status chat commands on the server. Linking checks the
 * maintenance policy and replies at once. It then chains the asynchronous code request into a poll
 * loop that waits for the player to confirm on the website. Every later result goes through
 * BuddyRuntime.notify, so it reaches chat on a server tick and not from a worker thread. Status
 * prints a report from cached state, then starts fresh config and profile fetches whose results
 * also arrive as notices.
 */
package com.taltador.mod;

import com.taltador.core.LinkCode;
import com.taltador.core.LinkFlow;
import com.taltador.core.LinkPoller;
import com.taltador.core.MaintenancePolicy;
import com.taltador.core.ServerConfig;
import com.taltador.core.Session;
import com.taltador.core.StatusReport;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.time.Duration;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Player commands: {@code /buddy link} and {@code /buddy status}. */
public final class BuddyCommands {
  /**
   * Polls every 5 seconds for at most 10 minutes. The chat text in linkInstructions hard-codes
   * "about 10 minutes" and does not follow this value.
   */
  private static final Duration POLL_INTERVAL = Duration.ofSeconds(5);
  private static final Duration LINK_TIMEOUT = Duration.ofMinutes(10);

  private BuddyCommands() {}

  public static void register(RegisterCommandsEvent event) {
    event.getDispatcher().register(
        Commands.literal("buddy")
            .then(Commands.literal("link").executes(BuddyCommands::startLink))
            .then(Commands.literal("status").executes(BuddyCommands::status)));
  }

  /**
   * Returns 0 only when maintenance blocks linking. Otherwise it returns 1 as soon as the request
   * is dispatched, even if it later fails, because those failures reach the player as queued
   * notices. getPlayerOrException throws if a non-player source runs the command.
   */
  private static int startLink(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
    ServerPlayer player = context.getSource().getPlayerOrException();
    UUID playerId = player.getUUID();
    BuddyRuntime runtime = BuddyRuntime.get();

    Optional<String> blocked = MaintenancePolicy.blocked(runtime.currentConfig(), MaintenancePolicy.Feature.LINK);
    if (blocked.isPresent()) {
      context.getSource().sendFailure(Component.literal("[Buddy] " + blocked.get()));
      return 0;
    }

    // Reply right away; the link code arrives asynchronously.
    context.getSource().sendSuccess(
        () -> Component.literal("[Buddy] asking the backend for a link code..."), false);
    // A synchronous exception from flowFor or start is sent as a failure message, yet the method
    // still returns 1 after the earlier success line.
    try {
      LinkFlow flow = runtime.flowFor(player);
      flow.start(playerId.toString(), player.getName().getString())
          .whenComplete((code, error) -> {
            if (error != null) {
              runtime.notify(playerId, "Link failed: " + BuddyRuntime.describe(error));
              return;
            }
            runtime.notify(playerId, linkInstructions(code));
            watchConfirmation(runtime, flow, playerId);
          });
    } catch (RuntimeException e) {
      context.getSource().sendFailure(Component.literal("[Buddy] " + e.getMessage()));
    }
    return 1;
  }

  /**
   * The report lines go out at once from cached state. The refreshes started afterwards post their
   * own notices a tick or more later, so the report may show a config that is about to change.
   */
  private static int status(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
    ServerPlayer player = context.getSource().getPlayerOrException();
    UUID playerId = player.getUUID();
    BuddyRuntime runtime = BuddyRuntime.get();
    ServerConfig config = runtime.currentConfig();
    Optional<Session> session = runtime.session(player);
    String backend = BuddyConfig.BACKEND_URL.get().trim();

    for (String text : StatusReport.lines(runtime.modVersion(), backend, session.isPresent(),
        config, source(), runtime.announcementsFetched(), runtime.announcementsShown())) {
      line(context, text);
    }

    runtime.refreshConfigNow(playerId);
    // The profile is re-read only for a player with a stored session, using that session's token.
    session.ifPresent(linked -> runtime.refreshMeNow(playerId, linked.token()));
    return 1;
  }

  /**
   * Completion arrives off the server thread. Only LINKED, EXPIRED and ERROR produce a message. An
   * EXPIRED status without error text gets the default "The link code expired".
   */
  private static void watchConfirmation(BuddyRuntime runtime, LinkFlow flow, UUID playerId) {
    LinkPoller.pollUntilResolved(flow, POLL_INTERVAL, LINK_TIMEOUT)
        .whenComplete((status, error) -> {
          if (error != null) {
            runtime.notify(playerId, "Link failed: " + BuddyRuntime.describe(error));
            return;
          }
          switch (status.state()) {
            case LINKED -> runtime.notify(playerId,
                "Linked! Points and tasks are now unlocked. Use /buddy status.");
            case EXPIRED -> runtime.notify(playerId,
                (status.error() == null ? "The link code expired" : status.error())
                    + ". Run /buddy link for a new code.");
            case ERROR -> runtime.notify(playerId, "Link failed: " + status.error());
            default -> {
              // Other states need no message.
            }
          }
        });
  }

  private static String linkInstructions(LinkCode code) {
    String site = BuddyConfig.SITE_URL.get().trim();
    String where =
        site.isEmpty()
            ? "open the Buddy website's link page and enter it"
            : "open " + site + "/link and enter it";
    return "Your link code is " + code.code() + " (valid for about 10 minutes). Then "
        + where + ". I will tell you here when it works.";
  }

  /**
   * Turns the origin of the cached config into a phrase for the status report; the switch covers
   * every source the runtime can report.
   */
  private static String source() {
    return switch (BuddyRuntime.get().config().source()) {
      case NETWORK -> "the backend";
      case CACHE -> "local cache (backend unreachable?)";
      case BUILT_IN -> "built-in defaults (never fetched)";
    };
  }

  private static void line(CommandContext<CommandSourceStack> context, String text) {
    context.getSource().sendSuccess(() -> Component.literal(text), false);
  }
}
