package com.jumpserver.sdk.v2.model;

import lombok.Data;

/**
 * Replacement for the JumpServer Java SDK: the account with which the bastion host manages assets.
 */
@Data
public class AdminUser {
    private String id;
    private String name;
    private String username;
    private String password;
    private String private_key;
}
