/*
 * A link in a chain that syncs one cloud server to JMS: it creates or updates the admin user
 * copied from the server record, then pushes that user's auth info. Both entry points store the
 * built AdminUser in the shared CloudServerSet before calling JMS, then pass the same server to
 * nextHandler. On add, a failure stops the chain and returns a map from the server to an error
 * message. On update, a failure is recorded but the chain still runs, and this message is merged
 * into the next link's result.
 */
package com.bralelor.jumpserver.sync.provider.cloudserverchain;

import com.bralelor.commons.server.model.CloudServerDTO;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.jumpserver.common.JmsUtils;
import com.bralelor.jumpserver.sync.record.CloudServerSet;
import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.model.AdminUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudServerAdminUserSyncHandler extends CloudServerSyncDataHandler {

    public CloudServerAdminUserSyncHandler(JMSClient client, CloudServerSet cloudServerSet, List<String> jmsIdList, Map<String, String> jmsOrgIdMap, String currentOrgId) {
        super(client, cloudServerSet,jmsIdList,jmsOrgIdMap,currentOrgId);
    }

    public CloudServerAdminUserSyncHandler(JMSClient client, CloudServerSet cloudServerSet) {
        super(client, cloudServerSet);
    }

    @Override
    public Map<CloudServerDTO, String> addProcess(CloudServerDTO serverDTO) {
        /*
            备注:
                1.定义一个存放异常的集合map
                2.根据step中是否包含admin_user判断是否执行jms_admin_user同步逻辑
                3.尝试创建管理用户
                4.如果抛出异常则将异常捕获填充至map中并返回map
                5.否则交给下一个处理器
         */
        if (cloudServerSet.step.contains("admin_user")) {
            Map<CloudServerDTO, String> map = new HashMap<>();
            try {
                AdminUser adminUser = JmsUtils.copyBeanToAdminUser(serverDTO);
                cloudServerSet.setAdminUser(adminUser);
                // The user is created first, then its credentials are pushed in a separate call;
                // either call failing ends the add chain here.
                client.assets().createAdminUser(adminUser);
                //同步凭证信息
                client.assets().updateAdminUserAuthInfo(adminUser);

            } catch (Exception e) {
                map.put(serverDTO, "[vm_sync] Sub Task Of VM[" + serverDTO.getInstanceName() + "] Failed: Sync vm  credential info to jms_admin_user cause an exception :: " + e.getMessage());
                LogUtil.error("[vm_sync] Sub Task Of VM[" + serverDTO.getInstanceName() + "] Failed: Sync vm  credential info to jms_admin_user cause an exception ::{} ", e.getMessage());
                return map;
            }
        }

        // nextHandler must be set or this throws NullPointerException; the result is whatever the
        // rest of the chain reports.
        return nextHandler.addProcess(serverDTO);
    }

    @Override
    public Map<CloudServerDTO, String> updateProcess(CloudServerDTO serverDTO) {

        Map<CloudServerDTO, String> map = new HashMap<>();
        try {
            AdminUser adminUser = JmsUtils.copyBeanToAdminUser(serverDTO);
            // Unlike add, update runs whether or not admin_user is in the step set.
            cloudServerSet.setAdminUser(adminUser);
            // listParam不为null，并且包含此资产id，但是资产id不属于当前组织
            if (jmsIdList != null && jmsIdList.contains(serverDTO.getId()) && !businessIdInCurrentOrgList.contains(serverDTO.getId())) {
                // mapParam中保存着资产id对应的jms组织id
                client.getHeaders().put("x-jms-org", jmsOrgIdMap.get(serverDTO.getId()));
                // 删除此资产管理用户
                client.assets().deleteAdminUser(serverDTO.getId());
                // The header is switched back before recreating, so the new user is created under
                // the current org. If the delete throws, the header still points at the other org
                // when the exception is caught.
                client.getHeaders().put("x-jms-org", currentOrgId);
                // 新建此资产管理用户
                client.assets().createAdminUser(adminUser);
                //同步凭证信息
                client.assets().updateAdminUserAuthInfo(adminUser);
            } else {
                // Servers not known to JMS, or already in the current org, are updated in place
                // under the current org.
                client.getHeaders().put("x-jms-org", currentOrgId);
                //否则修改此资产管理用户
                client.assets().updateAdminUser(adminUser);
                //同步凭证信息
                client.assets().updateAdminUserAuthInfo(adminUser);
            }
        } catch (Exception e) {
            map.put(serverDTO, "[vm_sync] Sub Task Of VM[" + serverDTO.getInstanceName() + "] Failed: Update vm  credential info to jms_admin_user cause an exception :: " + e.getMessage());
            LogUtil.error("[vm_sync] Sub Task Of VM[" + serverDTO.getInstanceName() + "] Failed: Update vm  credential info to jms_admin_user cause an exception :: {}", e.getMessage());
        }
        // The next link runs even after a failure here, so one bad step does not skip the rest of
        // the update.
        return nextUpdateProcess(serverDTO, map);
    }
}
