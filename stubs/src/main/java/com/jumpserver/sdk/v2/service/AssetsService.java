package com.jumpserver.sdk.v2.service;

import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.common.ActionResponse;
import com.jumpserver.sdk.v2.model.AdminUser;
import com.jumpserver.sdk.v2.model.Asset;
import com.jumpserver.sdk.v2.model.AssetsNode;
import com.jumpserver.sdk.v2.model.SystemUser;

import java.util.Arrays;
import java.util.List;

/**
 * Replacement for the JumpServer Java SDK: the asset nodes, assets, admin users and system
 * users of the current organization.
 */
public class AssetsService {
    private static final String NODES = "/api/v1/assets/nodes/";
    private static final String ASSETS = "/api/v1/assets/assets/";
    private static final String ADMIN_USERS = "/api/v1/assets/admin-users/";
    private static final String SYSTEM_USERS = "/api/v1/assets/system-users/";

    private final JMSClient client;

    public AssetsService(JMSClient client) {
        this.client = client;
    }

    public List<AssetsNode> listAssetsNode() {
        return client.list(NODES, AssetsNode.class);
    }

    /**
     * The node is made a child of the organization's root node.
     */
    public AssetsNode createAssetsNode(AssetsNode node) {
        return client.send("POST", NODES, node, AssetsNode.class);
    }

    public AssetsNode updateAssetsNode(AssetsNode node) {
        return client.send("PUT", NODES + node.getId() + "/", node, AssetsNode.class);
    }

    public void deleteAssetsNode(String id) {
        client.request("DELETE", NODES + id + "/", null);
    }

    /**
     * Deletes the node only when no asset of the organization is in it.
     */
    public void deleteAssetsNodeWithAssetCheck(String id) {
        boolean used = list().stream().anyMatch(asset -> asset.getNodes() != null && Arrays.asList(asset.getNodes()).contains(id));
        if (!used) {
            deleteAssetsNode(id);
        }
    }

    public List<Asset> list() {
        return client.list(ASSETS, Asset.class);
    }

    public Asset create(Asset asset) {
        return client.send("POST", ASSETS, asset, Asset.class);
    }

    public Asset update(Asset asset) {
        return client.send("PUT", ASSETS + asset.getId() + "/", asset, Asset.class);
    }

    public ActionResponse delete(String id) {
        return new ActionResponse(client.request("DELETE", ASSETS + id + "/", null).status);
    }

    public List<AdminUser> listAdminUser() {
        return client.list(ADMIN_USERS, AdminUser.class);
    }

    public AdminUser createAdminUser(AdminUser adminUser) {
        return client.send("POST", ADMIN_USERS, adminUser, AdminUser.class);
    }

    public AdminUser updateAdminUser(AdminUser adminUser) {
        return client.send("PUT", ADMIN_USERS + adminUser.getId() + "/", adminUser, AdminUser.class);
    }

    public void deleteAdminUser(String id) {
        client.request("DELETE", ADMIN_USERS + id + "/", null);
    }

    /**
     * Sets the username, password and private key of the admin user.
     */
    public AdminUser updateAdminUserAuthInfo(AdminUser adminUser) {
        return client.send("PUT", ADMIN_USERS + adminUser.getId() + "/auth/", adminUser, AdminUser.class);
    }

    public List<SystemUser> listSystemUser() {
        return client.list(SYSTEM_USERS, SystemUser.class);
    }

    public SystemUser createSystemUser(SystemUser systemUser) {
        return client.send("POST", SYSTEM_USERS, systemUser, SystemUser.class);
    }

    public SystemUser updateSystemUser(SystemUser systemUser) {
        return client.send("PUT", SYSTEM_USERS + systemUser.getId() + "/", systemUser, SystemUser.class);
    }

    public void deleteSystemUser(String id) {
        client.request("DELETE", SYSTEM_USERS + id + "/", null);
    }

    /**
     * Sets the username, password and private key of the system user.
     */
    public SystemUser updateSystemUserAuthInfo(SystemUser systemUser) {
        return client.send("PUT", SYSTEM_USERS + systemUser.getId() + "/auth/", systemUser, SystemUser.class);
    }
}
