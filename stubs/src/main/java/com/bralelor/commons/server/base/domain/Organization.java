package com.bralelor.commons.server.base.domain;

import lombok.Data;

/**
 * Stand-in for the host platform's common library: an organization of the host.
 */
@Data
public class Organization {
    private String id;
    private String name;
}
