/*
 * Writes the outcome of sync operations into local tables, with one method for each kind of
 * object: organizations, workspaces, users and cloud servers. Each method walks its list of
 * RecordSet entries and first deletes any stored row keyed by the object's id. Then, unless the
 * record's type is the DELETE process type, it inserts a fresh row built from the object and the
 * record's result, operation, reason and org fields. Delete-then-insert makes every non-delete
 * record a replace, so recording the same object twice leaves a single row. The methods share only
 * the injected services and can be called in any order.
 */
package com.bralelor.jumpserver.sync.record;

import com.bralelor.jumpserver.common.ProcessType;
import com.bralelor.jumpserver.dao.mapper.JmsUserIdComparisonMapper;
import com.bralelor.jumpserver.dao.model.JmsCloudServer;
import com.bralelor.jumpserver.dao.model.JmsOrganization;
import com.bralelor.jumpserver.dao.model.JmsUser;
import com.bralelor.jumpserver.dao.model.JmsUserIdComparison;
import com.bralelor.jumpserver.dao.model.JmsWorkspace;
import com.bralelor.jumpserver.service.JmsCloudServerService;
import com.bralelor.jumpserver.service.JmsOrgService;
import com.bralelor.jumpserver.service.JmsUserService;
import com.bralelor.jumpserver.service.JmsWorkspaceService;
import com.jumpserver.sdk.v2.model.AdminUser;
import com.jumpserver.sdk.v2.model.Asset;
import com.jumpserver.sdk.v2.model.AssetsNode;
import com.jumpserver.sdk.v2.model.AssetsPermission;
import com.jumpserver.sdk.v2.model.Org;
import com.jumpserver.sdk.v2.model.SystemUser;
import com.jumpserver.sdk.v2.model.User;
import com.jumpserver.sdk.v2.model.UserGroup;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class HandleRecord {

    @Resource
    private JmsOrgService jmsOrgService;

    @Resource
    private JmsWorkspaceService jmsWorkspaceService;

    @Resource
    private JmsUserService jmsUserService;

    @Resource
    private JmsCloudServerService jmsCloudServerService;

    /**
     * The mapper is used directly only for the "admin" id mapping kept by recordUser.
     */
    @Resource
    private JmsUserIdComparisonMapper jmsUserIdComparisonMapper;


    /**
     * The raw list is iterated as RecordSet<Org>, so callers must pass records whose jms is an
     * Org; any other payload throws ClassCastException where getJms is assigned.
     */
    public void recordOrganization(List<RecordSet> result) {
        for (RecordSet<Org> recordSet : result) {
            Org org = recordSet.getJms();
            // The delete runs for every record type, so a DELETE record only removes the row while
            // any other type replaces it. For example, a second record for org id o1 drops the old
            // o1 row and inserts a new one.
            jmsOrgService.delete(org.getId());
            if (!ProcessType.DELETE.name().equals(recordSet.getType())) {
                JmsOrganization jmsOrganization = new JmsOrganization();
                // The org id fills the row id, organizationId and jmsOrgId alike, and the org's
                // name is stored as the node name.
                jmsOrganization.setId(org.getId());
                jmsOrganization.setNodeName(org.getName());
                jmsOrganization.setOrganizationId(org.getId());
                // operateDate is the wall-clock time of recording in epoch milliseconds, not the
                // time of the sync itself.
                jmsOrganization.setOperateDate(System.currentTimeMillis());
                jmsOrganization.setErrorReason(recordSet.getReason());
                jmsOrganization.setOperation(recordSet.getOperation());
                jmsOrganization.setSyncResult(recordSet.getResult());
                jmsOrganization.setJmsOrgId(org.getId());
                jmsOrgService.insert(jmsOrganization);
            }
        }
    }

    /**
     * Each payload must be a WorkSpaceSet whose user group is non-null, because the group's id is
     * the row key for both the delete and the insert.
     */
    public void recordWorkspace(List<RecordSet> result) {
        for (RecordSet<WorkSpaceSet> recordSet : result) {
            WorkSpaceSet workSpaceSet = recordSet.getJms();
            UserGroup userGroup = workSpaceSet.getUserGroup();
            jmsWorkspaceService.delete(userGroup.getId());
            if (!ProcessType.DELETE.name().equals(recordSet.getType())) {
                JmsWorkspace jmsWorkspace = new JmsWorkspace();
                jmsWorkspace.setId(userGroup.getId());
                jmsWorkspace.setWorkspaceId(userGroup.getId());
                jmsWorkspace.setUserGroupName(userGroup.getName());
                // The assets node is needed only for non-DELETE records; its id and value become
                // nodeId and nodeName.
                AssetsNode node = workSpaceSet.getAssetsNode();
                jmsWorkspace.setNodeId(node.getId());
                jmsWorkspace.setNodeName(node.getValue());
                jmsWorkspace.setOperateDate(System.currentTimeMillis());
                jmsWorkspace.setErrorReason(recordSet.getReason());
                jmsWorkspace.setOperation(recordSet.getOperation());
                jmsWorkspace.setSyncResult(recordSet.getResult());
                // The workspace status is written as true whatever the sync result was; the
                // record's own status flag is not consulted here.
                jmsWorkspace.setWorkspaceStatus(true);
                jmsWorkspace.setUserGroupId(userGroup.getId());
                jmsWorkspace.setxJmsOrg(recordSet.getxJmsOrg());
                jmsWorkspaceService.insert(jmsWorkspace);
            }
        }
    }

    /**
     * Works like the other methods, with one added step for CREATE records of an admin account
     * before the usual delete-then-insert.
     */
    public void recordUser(List<RecordSet> result) {
        for (RecordSet<User> recordSet : result) {
            User user = recordSet.getJms();
            if (ProcessType.CREATE.name().equals(recordSet.getType())) {
                // Only a CREATE for a username equal to "admin" in any letter case touches the
                // mapping row keyed "admin". The row is inserted when absent and updated
                // otherwise, so it always holds the id of the most recently recorded admin user.
                if ("ADMIN".equalsIgnoreCase(user.getUsername())) {
                    JmsUserIdComparison userIdComparison = jmsUserIdComparisonMapper.selectByPrimaryKey("admin");
                    if (userIdComparison == null) {
                        userIdComparison = new JmsUserIdComparison();
                        userIdComparison.setUuid(user.getId());
                        userIdComparison.setId("admin");
                        jmsUserIdComparisonMapper.insert(userIdComparison);
                    } else {
                        userIdComparison.setUuid(user.getId());
                        jmsUserIdComparisonMapper.updateByPrimaryKey(userIdComparison);
                    }
                }
            }
            // This runs for every type, including the CREATE that just updated the admin mapping.
            jmsUserService.delete(user.getId());
            if (!ProcessType.DELETE.name().equals(recordSet.getType())) {
                JmsUser jmsUser = new JmsUser();
                jmsUser.setId(user.getId());
                jmsUser.setUserId(user.getId());
                jmsUser.setErrorReason(recordSet.getReason());
                jmsUser.setOperateDate(System.currentTimeMillis());
                jmsUser.setSyncResult(recordSet.getResult());
                // As with workspaces, the user status is always true here.
                jmsUser.setUserStatus(true);
                jmsUser.setOperation(recordSet.getOperation());
                jmsUser.setxJmsOrg(recordSet.getxJmsOrg());
                jmsUser.setJmsUserId(user.getId());
                jmsUser.setJmsUserName(user.getName());
                jmsUser.setJmsUserPassword(user.getPassword());
                jmsUserService.insert(jmsUser);
            }
        }
    }

    /**
     * The asset's id is the row key and is read before anything else, so every payload must carry
     * a non-null asset.
     */
    public void recordCloudServer(List<RecordSet> result) {
        for (RecordSet<CloudServerSet> recordSet : result) {
            CloudServerSet cloudServerSet = recordSet.getJms();
            jmsCloudServerService.delete(cloudServerSet.getAsset().getId());
            if (!ProcessType.DELETE.name().equals(recordSet.getType())) {
                JmsCloudServer jmsCloudServer = new JmsCloudServer();
                jmsCloudServer.setId(cloudServerSet.getAsset().getId());
                jmsCloudServer.setCloudServerId(cloudServerSet.getAsset().getId());
                jmsCloudServer.setErrorReason(recordSet.getReason());
                jmsCloudServer.setOperateDate(System.currentTimeMillis());
                jmsCloudServer.setSyncResult(recordSet.getResult());
                // Unlike the user and workspace rows, the status comes from the record's own flag.
                jmsCloudServer.setCloudServerStatus(recordSet.isStatus());
                jmsCloudServer.setOperation(recordSet.getOperation());
                jmsCloudServer.setxJmsOrg(recordSet.getxJmsOrg());
                // The admin user, system user and permission are each optional; when one is
                // missing, its id and name columns stay unset.
                AdminUser adminUser = cloudServerSet.getAdminUser();
                if (adminUser != null) {
                    jmsCloudServer.setAdminUserId(adminUser.getId());
                    jmsCloudServer.setAdminUserName(adminUser.getUsername());
                }
                Asset asset = cloudServerSet.getAsset();
                if (asset != null) {
                    jmsCloudServer.setAssetId(asset.getId());
                    jmsCloudServer.setAssetName(asset.getHostname());
                }
                SystemUser systemUser = cloudServerSet.getSystemUser();
                if (systemUser != null) {
                    jmsCloudServer.setSystemUserId(systemUser.getId());
                    jmsCloudServer.setSystemUserName(systemUser.getUsername());
                }
                AssetsPermission permission = cloudServerSet.getPermission();
                if (permission != null) {
                    jmsCloudServer.setPermissionId(permission.getId());
                    jmsCloudServer.setPermissionName(permission.getName());
                }
                jmsCloudServerService.insert(jmsCloudServer);
            }
        }
    }


}
