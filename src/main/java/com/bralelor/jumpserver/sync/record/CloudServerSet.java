/*
 * Groups the SDK objects tied to one cloud server (asset, system user, admin user and asset
 * permission) so they can travel together as the payload of one RecordSet.
 * HandleRecord.recordCloudServer keys its stored row on the asset's id, so the asset must be set.
 * The other three objects may be null, and each one that is null leaves its columns empty.
 */
package com.bralelor.jumpserver.sync.record;

import com.jumpserver.sdk.v2.model.AdminUser;
import com.jumpserver.sdk.v2.model.Asset;
import com.jumpserver.sdk.v2.model.AssetsPermission;
import com.jumpserver.sdk.v2.model.SystemUser;

import java.util.ArrayList;
import java.util.List;

public class CloudServerSet {
    private Asset asset;
    private SystemUser systemUser;
    private AdminUser adminUser;
    private AssetsPermission permission;
    public List<String> step = new ArrayList<>();

    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public SystemUser getSystemUser() {
        return systemUser;
    }

    public void setSystemUser(SystemUser systemUser) {
        this.systemUser = systemUser;
    }

    public AdminUser getAdminUser() {
        return adminUser;
    }

    public void setAdminUser(AdminUser adminUser) {
        this.adminUser = adminUser;
    }

    public AssetsPermission getPermission() {
        return permission;
    }

    public void setPermission(AssetsPermission permission) {
        this.permission = permission;
    }
}
