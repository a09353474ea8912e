package com.bralelor.jumpserver.dao.model;

import lombok.Getter;
import lombok.Setter;

/**
 * jms_workspace: the last sync of a host workspace to a user group and an asset node.
 */
@Getter
@Setter
public class JmsWorkspace extends JmsSyncRecord {
    private String id;
    private String workspaceId;
    private String userGroupId;
    private String userGroupName;
    private String nodeId;
    private String nodeName;
    private Boolean workspaceStatus;
}
