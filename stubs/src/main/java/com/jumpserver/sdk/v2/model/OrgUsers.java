package com.jumpserver.sdk.v2.model;

import lombok.Data;

/**
 * Replacement for the JumpServer Java SDK: a member, or an admin, of an organization.
 */
@Data
public class OrgUsers {
    private String orgId;
    private String user;
}
