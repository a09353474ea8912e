package com.bralelor.commons.server.base.domain;

import lombok.Data;

/**
 * Stand-in for the host platform's common library: a module registered with the host.
 */
@Data
public class Module {
    private String id;
    private String moduleUrl;
}
