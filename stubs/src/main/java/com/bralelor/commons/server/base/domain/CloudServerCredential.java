package com.bralelor.commons.server.base.domain;

import lombok.Data;

/**
 * Stand-in for the host platform's common library: a login credential of a cloud server.
 */
@Data
public class CloudServerCredential {
    private String cloudServerId;
    private String username;
    private String password;
    private String secretKey;
}
