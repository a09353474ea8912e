/*
 * Syncs CMP cloud servers into JumpServer as four linked objects per server (asset, admin user,
 * system user, permission) and returns one RecordSet per server. The constructor reads four
 * id-to-org maps from the previous sync's data. handleCloudServer checks each server id against
 * the key lists of those maps: a server missing from any list goes through a create chain, and a
 * server found in all four goes through an update chain that is given the known ids and their
 * organisations. A handler failure comes back as a map keyed by the server and turns that record
 * into FAILED with a translated reason. deleteCloudServer removes all four objects for previously
 * synced ids, switching the org header to the organisation stored for each asset.
 */
package com.bralelor.jumpserver.sync.provider.process;

import com.bralelor.commons.server.i18n.Translator;
import com.bralelor.commons.server.model.CloudServerDTO;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.jumpserver.common.ProcessType;
import com.bralelor.jumpserver.sync.provider.ProviderCredential;
import com.bralelor.jumpserver.sync.provider.cloudserverchain.CloudServerAdminUserSyncHandler;
import com.bralelor.jumpserver.sync.provider.cloudserverchain.CloudServerAssertSyncHandler;
import com.bralelor.jumpserver.sync.provider.cloudserverchain.CloudServerPermissionSyncHandler;
import com.bralelor.jumpserver.sync.provider.cloudserverchain.CloudServerSystemUserSyncHandler;
import com.bralelor.jumpserver.sync.record.CloudServerSet;
import com.bralelor.jumpserver.sync.record.RecordSet;
import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.model.Asset;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class CloudServerProcessor extends BaseProcessor {

    //JumpServer中资产的id列表
    private List<String> assetIds;
    //JumpServer中admin_user的id列表
    private List<String> adminUserIds;
    //JumpServer中system_user的id列表
    private List<String> systemUserIds;
    //JumpServer中权限的id列表
    private List<String> permissionIds;
    //存储cloudserverId以及对应的orgId
    private Map<String, String> assetOrgIdMap;
    //存储admin_userId以及对应的orgId
    private Map<String, String> adminUserOrgIdMap;
    //存储system_userId以及对应的orgId
    private Map<String, String> systemUserOrgIdMap;
    //存储权限id 以及对应的orgId
    private Map<String, String> permissionOrgIdMap;


    public CloudServerProcessor(JMSClient client, ProviderCredential credential, Map<String, Object> jmsData) {
        super(client, credential);
        // All four maps must be present in jmsData, because keySet below is called on each one.
        // Keys are synced ids and values are the organisation each was synced into.
        this.assetOrgIdMap = (Map<String, String>) jmsData.get("JMS_ASSERT_ORG");
        this.adminUserOrgIdMap = (Map<String, String>) jmsData.get("JMS_ADMIN_USER_ORG");
        this.systemUserOrgIdMap = (Map<String, String>) jmsData.get("JMS_SYSTEM_USER_ORG");
        this.permissionOrgIdMap = (Map<String, String>) jmsData.get("JMS_PERMISSION_ORG");
        // The id lists are copies of the key sets taken here, so lookups during this processor's
        // life use this snapshot.
        this.assetIds = new ArrayList<>(assetOrgIdMap.keySet());
        this.adminUserIds = new ArrayList<>(adminUserOrgIdMap.keySet());
        this.systemUserIds = new ArrayList<>(systemUserOrgIdMap.keySet());
        this.permissionIds = new ArrayList<>(permissionOrgIdMap.keySet());
    }

    /**
     * 同步CMP的云主机到JumpServer
     * @return 返回的RecordSet里面可能包括 Create 和Update，因为在一轮中可能后4个中的某个已经存在，有的还不存在
     */
    public List<RecordSet> handleCloudServer(List<CloudServerDTO> cloudServerDTOList) {
        List<RecordSet> recordSetList = new ArrayList<>();
        if (CollectionUtils.isEmpty(cloudServerDTOList)) {
            return recordSetList;
        }
        // Each server in the input yields exactly one record, either Create or Update.
        for (CloudServerDTO serverDTO : cloudServerDTOList) {
            CloudServerSet cloudServerSet = new CloudServerSet();
            // step collects the parts whose list lacks this id. For example, an id found in the
            // asset and admin-user lists but not the other two gives step [system_user,
            // permission], which reaches the create handlers through cloudServerSet.
            if (needToAdd(assetIds,serverDTO.getId())) {
                cloudServerSet.step.add("assert");
            }
            if (needToAdd(adminUserIds,serverDTO.getId())) {
                cloudServerSet.step.add("admin_user");
            }
            if (needToAdd(systemUserIds,serverDTO.getId())) {
                cloudServerSet.step.add("system_user");
            }
            if (needToAdd(permissionIds,serverDTO.getId())) {
                cloudServerSet.step.add("permission");
            }
            // Any single missing part sends the whole server down the create path; the update path
            // runs only when all four lists contain the id.
            if (cloudServerSet.step.size() > 0) {
                //说明至少有一个不在records中，需要Create
                recordSetList.add(addCloudServer(serverDTO,cloudServerSet));
            } else {
                //说明4个id都存在于recordSet，那么需要执行更新
                recordSetList.add(updateCloudServer(serverDTO));
            }
        }
        return recordSetList;
    }

    /**
     *
     * @param lists jms中已同步的业务id列表
     * @param id 当前云主机的id
     * @return 列表不为空且不包含该id时返回true
     */
    private boolean needToAdd(List<String> lists, String id) {
        // A null list returns false, so that part is never marked for creation; a non-null empty
        // list returns true for any id.
        if (lists != null && ! lists.contains(id)) {
            return true;
        }
        return false;
    }


    private RecordSet addCloudServer(CloudServerDTO serverDTO, CloudServerSet cloudServerSet) {
        // The record starts as SUCCESS and its result is set again below from the chain's outcome.
        RecordSet<CloudServerSet> recordSet = new
                RecordSet<>("Create", ProcessType.CREATE.name(), true, "SUCCESS");
        recordSet.setxJmsOrg(credential.getOrgId());
        // The handlers are built back to front so each can be linked to its successor. The run
        // order is admin user, asset, system user, permission, and all of them write into the same
        // cloudServerSet.
        CloudServerPermissionSyncHandler permissionSyncHandler = new CloudServerPermissionSyncHandler(client, cloudServerSet);
        CloudServerSystemUserSyncHandler systemUserSyncHandler = new CloudServerSystemUserSyncHandler(client, cloudServerSet);
        systemUserSyncHandler.setNextHandler(permissionSyncHandler);
        CloudServerAssertSyncHandler assertSyncHandler = new CloudServerAssertSyncHandler(client, cloudServerSet);
        assertSyncHandler.setNextHandler(systemUserSyncHandler);
        CloudServerAdminUserSyncHandler adminUserSyncHandler = new CloudServerAdminUserSyncHandler(client, cloudServerSet);
        // addProcess starts at the admin-user head; a non-empty returned map means failure, with
        // the message stored under this server.
        Map<CloudServerDTO, String> map = adminUserSyncHandler.setNextHandler(assertSyncHandler).addProcess(serverDTO);
        if (MapUtils.isNotEmpty(map)) {
            // The failure message goes through prettyString before it is appended to the
            // translated prefix.
            recordSet.setReason(Translator.toI18nKey("i18n_vmp_error_sync") + ":\n  " + prettyString(map.get(serverDTO)));
            recordSet.setResult("FAILED");
        } else {
            recordSet.setResult("SUCCESS");
        }
        recordSet.setJms(cloudServerSet);
        return recordSet;
    }

    /**
     * 当上次同步已经存在record的jms记录时执行更新cloudserver
     */
    private RecordSet updateCloudServer(CloudServerDTO serverDTO) {
        RecordSet<CloudServerSet> recordSet = new
                RecordSet<>("Update", ProcessType.UPDATE.name(), true, "SUCCESS");
        recordSet.setxJmsOrg(credential.getOrgId());
        // A fresh CloudServerSet is used here, unlike the create path, which reuses the set that
        // carries step.
        CloudServerSet cloudServerSet = new CloudServerSet();
        // Each update handler receives the full id list, the id-to-org map and the current org id
        // for its kind, plus the ids of that kind that belong to the current organisation.
        CloudServerPermissionSyncHandler permissionSyncHandler
                = new CloudServerPermissionSyncHandler(client, cloudServerSet, permissionIds, permissionOrgIdMap, credential.getOrgId());
        List<String> permissionIdsInCurrentOrg = getIdListInCurrentOrg(permissionOrgIdMap);
        permissionSyncHandler.setBusinessIdInCurrentOrgList(permissionIdsInCurrentOrg);
        CloudServerSystemUserSyncHandler systemUserSyncHandler
                = new CloudServerSystemUserSyncHandler(client, cloudServerSet, systemUserIds,systemUserOrgIdMap,credential.getOrgId());
        List<String> systemUserIdsInCurrentOrg = getIdListInCurrentOrg(systemUserOrgIdMap);
        systemUserSyncHandler.setBusinessIdInCurrentOrgList(systemUserIdsInCurrentOrg).setNextHandler(permissionSyncHandler);
        CloudServerAdminUserSyncHandler adminUserSyncHandler
                = new CloudServerAdminUserSyncHandler(client, cloudServerSet,adminUserIds,adminUserOrgIdMap,credential.getOrgId());
        List<String> adminUserIdsInCurrentOrg = getIdListInCurrentOrg(adminUserOrgIdMap);
        adminUserSyncHandler.setBusinessIdInCurrentOrgList(adminUserIdsInCurrentOrg).setNextHandler(systemUserSyncHandler);
        CloudServerAssertSyncHandler assertSyncHandler =
                new CloudServerAssertSyncHandler(client, cloudServerSet,assetIds,assetOrgIdMap,credential.getOrgId());
        List<String> assetIdsInCurrentOrg = getIdListInCurrentOrg(assetOrgIdMap);
        assertSyncHandler.setBusinessIdInCurrentOrgList(assetIdsInCurrentOrg).setNextHandler(adminUserSyncHandler);
        // The update chain runs asset, admin user, system user, permission, an order different
        // from the create chain.
        Map<CloudServerDTO, String> map = assertSyncHandler.updateProcess(serverDTO);
        if (MapUtils.isNotEmpty(map)) {
            recordSet.setReason(Translator.toI18nKey("i18n_vmp_error_update") + ":\n  " + prettyString(map.get(serverDTO)));
            recordSet.setResult("FAILED");
        } else {
            recordSet.setResult("SUCCESS");
        }
        recordSet.setJms(cloudServerSet);
        return recordSet;
    }

    public List<RecordSet> deleteCloudServer(Set<String> cloudServerDTOIds) {
        List<RecordSet> recordSetList = new ArrayList<>();
        // An empty input set or no previously synced assets means nothing is deleted.
        if (CollectionUtils.isEmpty(cloudServerDTOIds) || CollectionUtils.isEmpty(assetIds)) {
            return recordSetList;
        }
        // Only previously synced asset ids are walked, so input ids that were never synced produce
        // no record.
        for (String id : assetIds) {
            if (cloudServerDTOIds.contains(id)) {
                RecordSet<CloudServerSet> recordSet = new
                        RecordSet<>("Delete", ProcessType.DELETE.name(), true, "SUCCESS");
                try {
                    // The header is set to the organisation the asset was synced into; an id with
                    // no mapping gives null, which removes the header.
                    reAuthenticate(assetOrgIdMap.get(id));
                    // The same id is used for all four deletions inside one try, so the first
                    // failure skips the remaining deletions for that id; the record is marked
                    // FAILED but still returned.
                    client.assets().delete(id);  // 删除已同步的资产（asset）
                    client.assets().deleteAdminUser(id); // 删除资产对应的管理用户
                    client.assets().deleteSystemUser(id); // 删除和资产相关的系统用户
                    client.permissions().deleteAssetsPermission(id); // 删除资产对应的授权规则
                } catch (Exception e) {
                    recordSet.setResult("FAILED");
                    LogUtil.error("[vm_delete] exception appear when delete jms_assert/jms_admin_user/jms_system_user/jms_permission synced by cloud server  【{}】 :: {}",id, e.getMessage());
                }
                // The returned record carries only the asset id.
                CloudServerSet cloudServerSet = new CloudServerSet();
                Asset asset = new Asset();
                asset.setId(id);
                cloudServerSet.setAsset(asset);
                recordSet.setJms(cloudServerSet);
                recordSetList.add(recordSet);
            }
        }
        return recordSetList;
    }


}
