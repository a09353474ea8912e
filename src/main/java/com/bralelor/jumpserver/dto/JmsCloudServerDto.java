/*
 * Extends the cloud server model with display fields for instance status, workspace name, server
 * ID and cloud resource name, each with a plain getter and setter and no logic.
 */
package com.bralelor.jumpserver.dto;

import com.bralelor.jumpserver.dao.model.JmsCloudServer;

public class JmsCloudServerDto extends JmsCloudServer {

    /**
     * 实例状态
     */
    private String instanceStatus;

    /**
     * 工作空间名称
     */
    private String workspace;

    /**
     * 服务器ID
     */
    private String serverId;

    public String getInstanceStatus() {
        return instanceStatus;
    }

    public void setInstanceStatus(String instanceStatus) {
        this.instanceStatus = instanceStatus;
    }

    public String getWorkspace() {
        return workspace;
    }

    public void setWorkspace(String workspace) {
        this.workspace = workspace;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * cloudServerName is declared below its accessors at the end of the class; field order does
     * not change how they work.
     */
    public String getCloudServerName() {
        return cloudServerName;
    }

    public void setCloudServerName(String cloudServerName) {
        this.cloudServerName = cloudServerName;
    }

    /**
     * 云资源名称
     */
    private String cloudServerName;
}
