package com.jumpserver.sdk.v2.model;

import lombok.Data;

/**
 * Replacement for the JumpServer Java SDK: a host that the bastion host gives access to.
 */
@Data
public class Asset {
    private String id;
    private String ip;
    private String public_ip;
    private String hostname;
    private String type;
    private String os;
    private Integer port;
    private String platform;
    private String[] protocols;
    private String[] nodes;
    private String admin_user;
    private Boolean is_active;
}
