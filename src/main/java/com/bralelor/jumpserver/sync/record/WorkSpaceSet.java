/*
 * Pairs the user group and assets node of one workspace. recordWorkspace keys rows on the group's
 * id and reads the node's id and value, so both fields must be set for non-delete records.
 */
package com.bralelor.jumpserver.sync.record;

import com.jumpserver.sdk.v2.model.AssetsNode;
import com.jumpserver.sdk.v2.model.UserGroup;

public class WorkSpaceSet {
    private UserGroup userGroup;
    private AssetsNode assetsNode;

    public UserGroup getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(UserGroup userGroup) {
        this.userGroup = userGroup;
    }

    public AssetsNode getAssetsNode() {
        return assetsNode;
    }

    public void setAssetsNode(AssetsNode assetsNode) {
        this.assetsNode = assetsNode;
    }
}
