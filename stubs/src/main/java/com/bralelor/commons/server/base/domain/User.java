package com.bralelor.commons.server.base.domain;

import lombok.Data;

/**
 * Stand-in for the host platform's common library: a user of the host.
 */
@Data
public class User {
    private String id;
    private String name;
    private String email;
}
