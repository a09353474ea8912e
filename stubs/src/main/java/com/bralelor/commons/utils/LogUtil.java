package com.bralelor.commons.utils;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host platform's common library: logs through SLF4J under the caller's class.
 */
public class LogUtil {

    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    public static void info(String message, Object... args) {
        LoggerFactory.getLogger(WALKER.getCallerClass()).info(message, args);
    }

    public static void error(String message, Object... args) {
        LoggerFactory.getLogger(WALKER.getCallerClass()).error(message, args);
    }
}
