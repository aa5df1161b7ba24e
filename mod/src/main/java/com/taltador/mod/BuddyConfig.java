/*
 * Declares the mod's common config values on one shared ModConfigSpec builder and builds the spec
 * that BuddyMod registers. Every define call must run before SPEC is built. Static initialisation
 * in declaration order ensures this, because SPEC is the last field.
 */
package com.taltador.mod;

import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Common config for the Buddy mod. */
public final class BuddyConfig {
  private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

  private static final String DEV_BACKEND_URL = "http://localhost:3000";

  /**
   * The default depends on the environment: production installs point at the public host, and
   * development runs point at a local server on port 3000.
   */
  public static final ModConfigSpec.ConfigValue<String> BACKEND_URL =
      BUILDER
          .comment("Buddy backend base URL (no trailing slash), for example https://game-backend.example.",
              "Must be https; plain http is accepted for localhost only, and link codes and",
              "session tokens are never sent anywhere else.")
          .define(
              "backendUrl",
              FMLEnvironment.isProduction() ? "https://game-backend.example" : DEV_BACKEND_URL);

  /**
   * An empty value switches the /buddy link instructions to a generic "open the website" message.
   */
  public static final ModConfigSpec.ConfigValue<String> SITE_URL =
      BUILDER
          .comment("Website used to confirm the link code, for example https://link-portal.example.",
              "Leave empty to only show the 6-character code in chat.")
          .define("siteUrl", "https://link-portal.example");

  public static final ModConfigSpec.ConfigValue<String> BYO_AI_URL =
      BUILDER
          .comment("Bring-your-own-key: OpenAI-compatible AI base URL.",
              "Stored only in this local config file and never sent to the Buddy backend.")
          .define("byoAiUrl", "");

  public static final ModConfigSpec.ConfigValue<String> BYO_AI_KEY =
      BUILDER
          .comment("Bring-your-own-key: AI API key.",
              "Stored only in this local config file and never sent to the Buddy backend.")
          .define("byoAiKey", "");

  /**
   * Limited to 1 to 120 seconds. BuddyRuntime reads it only when it rebuilds its HTTP transport,
   * which happens when backendUrl changes, so editing this alone does not change the timeout in
   * use.
   */
  public static final ModConfigSpec.IntValue REQUEST_TIMEOUT_SECONDS =
      BUILDER
          .comment("Timeout for backend requests, in seconds.")
          .defineInRange("requestTimeoutSeconds", 15, 1, 120);

  public static final ModConfigSpec SPEC = BUILDER.build();

  private BuddyConfig() {}
}
