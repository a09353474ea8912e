package com.bralelor.commons.server.base.domain;

import lombok.Data;

/**
 * Stand-in for the host platform's common library: a row of the host's system_parameter table.
 */
@Data
public class SystemParameter {
    private String paramKey;
    private String paramValue;
    private String type;
    private Integer sort;
}
