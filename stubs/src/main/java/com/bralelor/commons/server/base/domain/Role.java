package com.bralelor.commons.server.base.domain;

import lombok.Data;

/**
 * Stand-in for the host platform's common library: a role of the host.
 */
@Data
public class Role {
    private String id;
}
