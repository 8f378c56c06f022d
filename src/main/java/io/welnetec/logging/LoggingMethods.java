package io.welnetec.logging;

import org.slf4j.Logger;

/**
 * Logs, at trace level, the methods that a class or an interface runs.
 */
public interface LoggingMethods {
  /**
   * Gets the logger that the methods are logged through.
   *
   * @return the logger
   */
  Logger getLogger();

  /**
   * Logs a method of the implementing class.
   *
   * @param method the method, or a format of it with %s for each argument
   * @param args   the arguments of the format
   */
  default void logClassMethod(final String method, final Object... args) {
    // The check skips String.format when trace is off; a literal % in method must be written %%.
    if (getLogger().isTraceEnabled()) {
      getLogger().trace("{}.{}", getClass().getName(), String.format(method, args));
    }
  }

  /**
   * Logs a default method of an interface.
   *
   * @param type   the interface
   * @param method the method
   */
  default void logInterfaceMethod(final Class<?> type, final String method) {
    // No guard is needed here, since nothing is formatted before the call.
    getLogger().trace("{}.{}", type.getName(), method);
  }
}
