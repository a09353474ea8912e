package com.jumpserver.sdk.v2.model;

import lombok.Data;

/**
 * Replacement for the JumpServer Java SDK: a user group of an organization.
 */
@Data
public class UserGroup {
    private String id;
    private String name;
}
