package com.bralelor.commons.server.exception;

/**
 * Stand-in for the host platform's common library: an error whose message is meant for the
 * caller.
 */
public class F2CException extends RuntimeException {

    public F2CException(String message) {
        super(message);
    }

    public static void throwException(String message) {
        throw new F2CException(message);
    }
}
