package com.bralelor.jumpserver.dao.model;

import lombok.Data;

/**
 * jms_organization: the last sync of a host organization to a bastion host organization.
 */
@Data
public class JmsOrganization {
    private String id;
    private String organizationId;
    private String nodeName;
    private String jmsOrgId;
    private String operation;
    private String syncResult;
    private String errorReason;
    private Long operateDate;
}
