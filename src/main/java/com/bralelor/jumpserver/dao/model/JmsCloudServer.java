package com.bralelor.jumpserver.dao.model;

import lombok.Getter;
import lombok.Setter;

/**
 * jms_cloud_server: the last sync of a host cloud server to an asset, an admin user, a system user and a permission.
 */
@Getter
@Setter
public class JmsCloudServer extends JmsSyncRecord {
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
}
