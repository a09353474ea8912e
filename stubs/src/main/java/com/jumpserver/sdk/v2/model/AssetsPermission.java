package com.jumpserver.sdk.v2.model;

import lombok.Data;

/**
 * Replacement for the JumpServer Java SDK: a rule granting users and groups assets through system users.
 */
@Data
public class AssetsPermission {
    private String id;
    private String name;
    private String[] users;
    private String[] user_groups;
    private String[] assets;
    private String[] nodes;
    private String[] system_users;
    private Boolean is_active;
    private String date_start;
    private String date_expired;
    private String date_created;
}
