/*
 * Registers a Spring DBEncryptConfig bean whose encryptConfig returns a new, empty ArrayList on
 * every call.
 */
package com.bralelor.jumpserver.config;

import com.bralelor.commons.server.config.DBEncryptConfig;
import com.bralelor.commons.utils.EncryptConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 数据库加密配置,返回空配置
 */
@Component
public class DemoDBEncryptConfig implements DBEncryptConfig {
    @Override
    public List<EncryptConfig> encryptConfig() {
        return new ArrayList<>();
    }
}
