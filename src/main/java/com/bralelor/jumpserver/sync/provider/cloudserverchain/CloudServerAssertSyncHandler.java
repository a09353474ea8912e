/*
 * A chain link that creates or updates the JMS asset for one cloud server. The asset is copied
 * from the server record, stored in the shared CloudServerSet, placed under the node given by the
 * server's workspace id, and tied to an admin user by the server id. On add, a failure ends the
 * chain and returns only this error. On update, the failure is kept and merged into the next
 * link's result.
 */
package com.bralelor.jumpserver.sync.provider.cloudserverchain;

import com.bralelor.commons.server.model.CloudServerDTO;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.jumpserver.common.JmsUtils;
import com.bralelor.jumpserver.sync.record.CloudServerSet;
import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.model.Asset;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudServerAssertSyncHandler extends CloudServerSyncDataHandler {

    public CloudServerAssertSyncHandler(JMSClient client, CloudServerSet cloudServerSet, List<String> jmsIdList, Map<String, String> jmsOrgIdMap, String currentOrgId) {
        super(client, cloudServerSet,jmsIdList,jmsOrgIdMap,currentOrgId);
    }

    public CloudServerAssertSyncHandler(JMSClient client, CloudServerSet cloudServerSet) {
        super(client, cloudServerSet);
    }

    @Override
    public Map<CloudServerDTO, String> addProcess(CloudServerDTO serverDTO) {
        /*
            备注:
                1.定义一个存放异常的集合map
                2.根据step中是否包含assert判断是否执行jms_assert同步逻辑
                3.尝试创建资产
                4.如果抛出异常则将异常捕获填充至map中并返回map
                5.否则交给下一个处理器
         */
        if (cloudServerSet.step.contains("assert")) {
            Map<CloudServerDTO, String> map = new HashMap<>();
            try {
                Asset asset = JmsUtils.copyBeanToAsset(serverDTO);
                cloudServerSet.setAsset(asset);
                // The node array holds just the workspace id, so the asset sits under a single
                // node.
                asset.setNodes(new String[]{serverDTO.getWorkspaceId()});
                asset.setAdmin_user(serverDTO.getId());
                // If this throws, the server is reported as failed and later links such as the
                // permission step are skipped.
                client.assets().create(asset);
            } catch (Exception e) {
                map.put(serverDTO, "[vm_sync] Sub Task Of VM[" + serverDTO.getInstanceName() + "] Failed: Sync vm  info to jms_assert cause an exception :: " + e.getMessage());
                LogUtil.error("[vm_sync] Sub Task Of VM[" + serverDTO.getInstanceName() + "] Failed: Sync vm  info to jms_assert cause an exception :: {}", e.getMessage());
                return map;
            }
        }

        return nextHandler.addProcess(serverDTO);
    }

    @Override
    public Map<CloudServerDTO, String> updateProcess(CloudServerDTO serverDTO) {
        Map<CloudServerDTO, String> map = new HashMap<>();
        try {
            Asset asset = JmsUtils.copyBeanToAsset(serverDTO);
            cloudServerSet.setAsset(asset);
            // Update always rebuilds the asset, whether or not assert is in the step set.
            asset.setNodes(new String[]{serverDTO.getWorkspaceId()});
            // As on add, the asset is linked to the admin user of the same id.
            asset.setAdmin_user(serverDTO.getId());

            // listParam不为null，并且包含此资产id，但是资产id不属于当前组织
            if (jmsIdList != null && jmsIdList.contains(serverDTO.getId()) && !businessIdInCurrentOrgList.contains(serverDTO.getId())) {
                // mapParam中保存着资产id对应的jms组织id
                client.getHeaders().put("x-jms-org", jmsOrgIdMap.get(serverDTO.getId()));
                // 删除此资产
                client.assets().delete(serverDTO.getId());
                // Reset to the current org before create, so the recreated asset is not placed in
                // the org it was deleted from.
                client.getHeaders().put("x-jms-org", currentOrgId);
                // 新建此资产
                client.assets().create(asset);
            } else {
                // In-place update when the id is not held in another org or is already in the
                // current one.
                client.getHeaders().put("x-jms-org", currentOrgId);
                //否则修改此资产
                client.assets().update(asset);
            }
        } catch (Exception e) {
            map.put(serverDTO, "[vm_sync] Sub Task Of VM[" + serverDTO.getInstanceName() + "] Failed: Update vm  info to jms_assert cause an exception :: " + e.getMessage());
            LogUtil.error("[vm_sync] Sub Task Of VM[" + serverDTO.getInstanceName() + "] Failed: Update vm  info to jms_assert cause an exception :: {}", e.getMessage());
        }

        // The next link runs even if this one failed; its map gets this link's message added.
        return nextUpdateProcess(serverDTO, map);
    }
}
