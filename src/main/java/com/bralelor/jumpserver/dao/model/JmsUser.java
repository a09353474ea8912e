package com.bralelor.jumpserver.dao.model;

import lombok.Getter;
import lombok.Setter;

/**
 * jms_user: the last sync of a host user to a bastion host user.
 */
@Getter
@Setter
public class JmsUser extends JmsSyncRecord {
    private String id;
    private String userId;
    private String jmsUserId;
    private String jmsUserName;
    private String jmsUserPassword;
    private Boolean userStatus;
}
