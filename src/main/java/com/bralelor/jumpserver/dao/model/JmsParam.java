package com.bralelor.jumpserver.dao.model;

import lombok.Data;

/**
 * jms_param: a sync parameter, such as jms.param.linux.port or cmdb.api.findHostAllInfo.
 */
@Data
public class JmsParam {
    private String id;
    private String name;
    private String value;
    private String description;
    private Boolean required;
}
