/*
 * A chain link that creates or updates the JMS system user for one cloud server, then pushes its
 * auth info. The user is copied from the server record and stored in the shared CloudServerSet.
 * Unlike the admin user and asset links, a failure on update also stops the chain: the error map
 * is returned and nextHandler is not called. On success both paths hand the server to the next
 * link and return that link's result unchanged.
 */
package com.bralelor.jumpserver.sync.provider.cloudserverchain;

import com.bralelor.commons.server.model.CloudServerDTO;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.jumpserver.common.JmsUtils;
import com.bralelor.jumpserver.sync.record.CloudServerSet;
import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.model.SystemUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudServerSystemUserSyncHandler extends CloudServerSyncDataHandler {

    public CloudServerSystemUserSyncHandler(JMSClient client, CloudServerSet cloudServerSet) {
        super(client, cloudServerSet);
    }

    public CloudServerSystemUserSyncHandler(JMSClient client, CloudServerSet cloudServerSet, List<String> jmsIdList, Map<String, String> jmsOrgIdMap, String currentOrgId) {
        super(client, cloudServerSet,jmsIdList,jmsOrgIdMap,currentOrgId);
    }

    @Override
    public Map<CloudServerDTO, String> addProcess(CloudServerDTO serverDTO) {
        /*
            备注:
                1.定义一个存放异常的集合map
                2.判断是否执行jms_system_user同步逻辑 根据step中是否包含system_user判断是否执行jms同步逻辑
                3.尝试创建系统用户
                4.如果抛出异常则将异常捕获填充至map中并返回map
                5.否则交给下一个处理器
         */
        if (cloudServerSet.step.contains("system_user")) {
            Map<CloudServerDTO, String> map = new HashMap<>();
            try {
                SystemUser systemUser = JmsUtils.copyBeanToSystemUser(serverDTO);
                cloudServerSet.setSystemUser(systemUser);
                // Creating comes before pushing credentials; if either call fails, the add chain
                // ends here.
                client.assets().createSystemUser(systemUser);
                //同步凭证信息
                client.assets().updateSystemUserAuthInfo(systemUser);
            } catch (Exception e) {
                map.put(serverDTO, "[vm_sync] Sub Task Of VM[" + serverDTO.getInstanceName() + "] Failed: Sync vm  credential info to jms_system_user cause an exception :: " + e.getMessage());
                LogUtil.error("[vm_sync] Sub Task Of VM[" + serverDTO.getInstanceName() + "] Failed: Sync vm  credential info to jms_system_user cause an exception :: {}", e.getMessage());
                return map;
            }
        }

        return nextHandler.addProcess(serverDTO);
    }

    @Override
    public Map<CloudServerDTO, String> updateProcess(CloudServerDTO serverDTO) {
        Map<CloudServerDTO, String> map = new HashMap<>();
        try {
            SystemUser systemUser = JmsUtils.copyBeanToSystemUser(serverDTO);
            // Update does not check the step set.
            cloudServerSet.setSystemUser(systemUser);
            // listParam不为null，并且包含此资产id，但是资产id不属于当前组织
            if (jmsIdList != null && jmsIdList.contains(serverDTO.getId()) && !businessIdInCurrentOrgList.contains(serverDTO.getId())) {
                // mapParam中保存着资产id对应的jms组织id
                client.getHeaders().put("x-jms-org", jmsOrgIdMap.get(serverDTO.getId()));
                // 删除此资产系统用户
                client.assets().deleteSystemUser(serverDTO.getId());
                // Back to the current org, so the system user is recreated there and not in the
                // org it was deleted from.
                client.getHeaders().put("x-jms-org", currentOrgId);
                // 新建此资产系统用户
                client.assets().createSystemUser(systemUser);
            } else {
                // When the id is not held in another org, the existing system user is updated in
                // place.
                client.getHeaders().put("x-jms-org", currentOrgId);
                //否则修改此资产系统用户
                client.assets().updateSystemUser(systemUser);
            }
            //同步凭证信息
            client.assets().updateSystemUserAuthInfo(systemUser);
        } catch (Exception e) {
            map.put(serverDTO, "[vm_sync] Sub Task Of VM[" + serverDTO.getInstanceName() + "] Failed: Update vm  credential info to jms_system_user cause an exception :: " + e.getMessage());
            LogUtil.error("[vm_sync] Sub Task Of VM[" + serverDTO.getInstanceName() + "] Failed: Update vm  credential info to jms_system_user cause an exception :: {}", e.getMessage());
            // Returning here skips the permission link and any later links for this server.
            return map;
        }

        // On success the next link's map is returned as is; this link adds nothing to it.
        return nextHandler.updateProcess(serverDTO);
    }
}
