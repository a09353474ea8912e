package com.bralelor.jumpserver.dao.model;

import lombok.Data;

/**
 * jms_workspace: the last sync of a host workspace to a user group and an asset node.
 */
@Data
public class JmsWorkspace {
    private String id;
    private String workspaceId;
    private String userGroupId;
    private String userGroupName;
    private String nodeId;
    private String nodeName;
    private Boolean workspaceStatus;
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
