package com.jumpserver.sdk.v2.model;

import lombok.Data;

/**
 * Replacement for the JumpServer Java SDK: the account with which users log in to assets.
 */
@Data
public class SystemUser {
    private String id;
    private String name;
    private String username;
    private String password;
    private String private_key;
    private String login_mode;
    private String sudo;
    private Boolean auto_push;
    private String protocol;
}
