package com.bralelor.jumpserver.dao.model;

import lombok.Getter;
import lombok.Setter;

/**
 * The columns that jms_workspace, jms_user and jms_cloud_server share: the outcome of the last
 * sync of one item to the bastion host, in the bastion host organization x_jms_org.
 */
@Getter
@Setter
public abstract class JmsSyncRecord {
    private String operation;
    private String syncResult;
    private String errorReason;
    private Long operateDate;
    private String xJmsOrg;

    public String getxJmsOrg() {
        return xJmsOrg;
    }

    public void setxJmsOrg(String xJmsOrg) {
        this.xJmsOrg = xJmsOrg;
    }
}
