package com.bralelor.commons.server.config;

import com.bralelor.commons.utils.EncryptConfig;

import java.util.List;

/**
 * Stand-in for the host platform's common library: a module's list of encrypted columns.
 */
public interface DBEncryptConfig {
    List<EncryptConfig> encryptConfig();
}
