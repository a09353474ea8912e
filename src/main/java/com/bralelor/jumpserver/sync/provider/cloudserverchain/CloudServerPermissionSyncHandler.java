/*
 * The link that ends the cloud server chain: it creates or updates one JMS asset permission and
 * returns its error map directly, never calling nextHandler. The permission is copied from the
 * server record and stored in the shared CloudServerSet. It is bound to the system user and asset
 * that share the server's id, and to the user group given by the workspace id. An empty map means
 * success; on failure the map holds one entry mapping the server to a message.
 */
package com.bralelor.jumpserver.sync.provider.cloudserverchain;

import com.bralelor.commons.server.model.CloudServerDTO;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.jumpserver.common.JmsUtils;
import com.bralelor.jumpserver.sync.record.CloudServerSet;
import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.model.AssetsPermission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudServerPermissionSyncHandler extends CloudServerSyncDataHandler {

    public CloudServerPermissionSyncHandler(JMSClient client, CloudServerSet cloudServerSet, List<String> jmsIdList, Map<String, String> jmsOrgIdMap, String currentOrgId) {
        super(client, cloudServerSet, jmsIdList, jmsOrgIdMap, currentOrgId);
    }

    public CloudServerPermissionSyncHandler(JMSClient client, CloudServerSet cloudServerSet) {
        super(client, cloudServerSet);
    }

    @Override
    public Map<CloudServerDTO, String> addProcess(CloudServerDTO serverDTO) {
        /*
            备注:
                1.定义一个存放异常的集合map
                2.判断是否执行jms_permission同步逻辑 根据step中是否包含permission判断是否执行jms同步逻辑
                3.尝试创建资产授权
                4.如果抛出异常则将异常捕获填充至map中
                5.返回map
         */
        Map<CloudServerDTO, String> map = new HashMap<>();
        // Skipped unless the step set contains permission, in which case an empty map is returned.
        if (cloudServerSet.step.contains("permission")) {
            try {
                AssetsPermission permission = JmsUtils.copyBeanToPermission(serverDTO);
                cloudServerSet.setPermission(permission);
                // System users and assets each hold one id, the server id, so the grant covers
                // exactly that server.
                permission.setSystem_users(new String[]{serverDTO.getId()});
                permission.setAssets(new String[]{serverDTO.getId()});
                //设置用户组
                permission.setUser_groups(new String[]{serverDTO.getWorkspaceId()});
                // A failure is logged and recorded; with no later link, nothing else is skipped.
                client.permissions().createAssetsPermission(permission);
            } catch (Exception e) {
                map.put(serverDTO, "[vm_sync] Sub Task Of VM[" + serverDTO.getInstanceName() + "] Failed: Sync vm  info to jms_permission cause an exception :: " + e.getMessage());
                LogUtil.error("[vm_sync] Sub Task Of VM[" + serverDTO.getInstanceName() + "] Failed: Sync vm  info to jms_permission cause an exception :: {}", e.getMessage());
            }
        }
        return map;
    }

    @Override
    public Map<CloudServerDTO, String> updateProcess(CloudServerDTO serverDTO) {
        Map<CloudServerDTO, String> map = new HashMap<>();
        try {
            AssetsPermission permission = JmsUtils.copyBeanToPermission(serverDTO);
            // Like the other update links, this ignores the step set.
            cloudServerSet.setPermission(permission);
            // As on add, the permission holds the system user and the asset of the same id.
            permission.setSystem_users(new String[]{serverDTO.getId()});
            permission.setAssets(new String[]{serverDTO.getId()});
            //设置用户组
            permission.setUser_groups(new String[]{serverDTO.getWorkspaceId()});
            // listParam不为null，并且包含此资产权限id，但是资产权限id不属于当前组织
            if (jmsIdList != null && jmsIdList.contains(serverDTO.getId()) && !businessIdInCurrentOrgList.contains(serverDTO.getId())) {
                // mapParam中保存着资产权限id对应的jms组织id
                client.getHeaders().put("x-jms-org", jmsOrgIdMap.get(serverDTO.getId()));
                // 删除此资产授权
                client.permissions().deleteAssetsPermission(serverDTO.getId());
                // The current org header is restored before recreating, so the new permission is
                // created in this org rather than the one it was removed from.
                client.getHeaders().put("x-jms-org", currentOrgId);
                // 新建此资产授权
                client.permissions().createAssetsPermission(permission);
            } else {
                // Permissions not held in another org are updated in place under the current org.
                client.getHeaders().put("x-jms-org", currentOrgId);
                //否则修改此资产授权
                client.permissions().updateAssetsPermission(permission);
            }

        } catch (Exception e) {
            map.put(serverDTO, "[vm_sync] Sub Task Of VM[" + serverDTO.getInstanceName() + "] Failed: Update vm  info to jms_permission cause an exception :: " + e.getMessage());
            LogUtil.error("[vm_sync] Sub Task Of VM[" + serverDTO.getInstanceName() + "] Failed: Update vm  info to jms_permission cause an exception :: {}", e.getMessage());
        }

        // No nextHandler call: earlier links merge their own messages into the map returned here.
        return map;
    }
}
