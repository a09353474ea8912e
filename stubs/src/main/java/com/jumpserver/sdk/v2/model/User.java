package com.jumpserver.sdk.v2.model;

import lombok.Data;

/**
 * Replacement for the JumpServer Java SDK: a user of the bastion host.
 */
@Data
public class User {
    private String id;
    private String name;
    private String username;
    private String email;
    private String password;
    private String role;
    private String source;
    private String comment;
    private String[] groups;
}
