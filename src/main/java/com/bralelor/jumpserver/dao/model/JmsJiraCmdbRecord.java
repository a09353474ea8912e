package com.bralelor.jumpserver.dao.model;

import java.util.Date;

import lombok.Data;

/**
 * jms_jira_cmdb_record: a bastion access request pushed by Jira, and its outcome.
 */
@Data
public class JmsJiraCmdbRecord {
    private String id;
    private String companyName;
    private String department;
    private String creator;
    private String jmsUsername;
    private String email;
    private String requestType;
    private String applyResourceType;
    private String applyStatus;
    private Date createTime;
}
