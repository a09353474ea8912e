package com.bralelor.jumpserver.dao.model;

import lombok.Data;

/**
 * jms_user: the last sync of a host user to a bastion host user.
 */
@Data
public class JmsUser {
    private String id;
    private String userId;
    private String jmsUserId;
    private String jmsUserName;
    private String jmsUserPassword;
    private Boolean userStatus;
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
