package com.jumpserver.sdk.v2.exceptions;

/**
 * Replacement for the JumpServer Java SDK: the bastion host refused the client's key (HTTP 401
 * or 403).
 */
public class AuthenticationException extends RuntimeException {

    public AuthenticationException(String message) {
        super(message);
    }
}
