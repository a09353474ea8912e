package com.bralelor.commons.utils;

/**
 * Stand-in for the host platform's common library: one column that the host encrypts in the
 * database. This service supplies none, so it has no members.
 */
public class EncryptConfig {
}
