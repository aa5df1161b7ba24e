/*
 * STAND-IN for the game's logging helper: a logger on slf4j named after the calling class.
 */
package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Loggers for game and mod classes. */
public final class LogUtils {
  private static final StackWalker WALKER =
      StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

  private LogUtils() {}

  public static Logger getLogger() {
    return LoggerFactory.getLogger(WALKER.getCallerClass());
  }
}
