package com.bralelor.commons.utils;

import java.util.UUID;

/**
 * Stand-in for the host platform's common library: random ids.
 */
public class UUIDUtil {

    public static String newUUID() {
        return UUID.randomUUID().toString();
    }
}
