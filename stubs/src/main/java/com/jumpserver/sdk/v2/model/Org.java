package com.jumpserver.sdk.v2.model;

import lombok.Data;

/**
 * Replacement for the JumpServer Java SDK: an organization of the bastion host.
 */
@Data
public class Org {
    private String id;
    private String name;
}
