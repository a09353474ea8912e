package com.jumpserver.sdk.v2.service;

import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.model.AssetsPermission;

import java.util.List;

/**
 * Replacement for the JumpServer Java SDK: the asset permissions of the current organization.
 */
public class PermissionsService {
    private static final String PERMISSIONS = "/api/v1/perms/asset-permissions/";

    private final JMSClient client;

    public PermissionsService(JMSClient client) {
        this.client = client;
    }

    public List<AssetsPermission> list() {
        return client.list(PERMISSIONS, AssetsPermission.class);
    }

    public AssetsPermission createAssetsPermission(AssetsPermission permission) {
        return client.send("POST", PERMISSIONS, permission, AssetsPermission.class);
    }

    public AssetsPermission updateAssetsPermission(AssetsPermission permission) {
        return client.send("PUT", PERMISSIONS + permission.getId() + "/", permission, AssetsPermission.class);
    }

    public void deleteAssetsPermission(String id) {
        client.request("DELETE", PERMISSIONS + id + "/", null);
    }
}
