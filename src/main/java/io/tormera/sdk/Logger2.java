/*
 * Interface with no abstract methods; its nested LoggerDefaults.log takes a message, error, level
 * and marker and discards them.
 */
package io.tormera.sdk;

public interface Logger2 {

    final class LoggerDefaults {

        public static void log(
            Logger2 logger,
            String message,
            Throwable error,
            int level,
            Object marker
        ) {
            // Does nothing.
        }
    }
}
