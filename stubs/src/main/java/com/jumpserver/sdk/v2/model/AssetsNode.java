package com.jumpserver.sdk.v2.model;

import lombok.Data;

/**
 * Replacement for the JumpServer Java SDK: a node of an organization's asset tree; its key is the path from the root, "1:3:2".
 */
@Data
public class AssetsNode {
    private String id;
    private String key;
    private String value;
}
