package com.bralelor.commons.server.base.domain;

import lombok.Data;

/**
 * Stand-in for the host platform's common library: a workspace of the host, inside an organization.
 */
@Data
public class Workspace {
    private String id;
    private String name;
    private String organizationId;
}
