package com.midador.boilerplate.utils;

/**
 * Logging helpers of a class that tags its lines with its own name.
 */
public interface FbbLogger {

    void log(String data);

    void logError(String data);

    void logWarning(String data);
}
