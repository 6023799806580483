/*
 * Creates a new Logger on each call; nothing is cached.
 */
package app.io;

public final class LoggerFactory {

    public static Logger getLogger(Class<?> type) {
        return new Logger(type);
    }
}
