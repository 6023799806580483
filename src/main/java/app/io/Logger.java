/*
 * Logger that reports itself enabled but discards every message and error passed to it.
 */
package app.io;

public class Logger {

    public Logger(Class<?> type) {

    }


    public boolean isEnabled() {
        return true;
    }


    public void log(Object message) {

    }


    public void logError(Object message, Throwable throwable) {

    }


    public void logWarn(Object message) {

    }
}
