package com.bralelor.jumpserver.dao.model;

import lombok.Data;

/**
 * jms_cloud_server: the last sync of a host cloud server to an asset, an admin user, a system user and a permission.
 */
@Data
public class JmsCloudServer {
    private String id;
    private String cloudServerId;
    private String assetId;
    private String assetName;
    private String adminUserId;
    private String adminUserName;
    private String systemUserId;
    private String systemUserName;
    private String permissionId;
    private String permissionName;
    private Boolean cloudServerStatus;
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
