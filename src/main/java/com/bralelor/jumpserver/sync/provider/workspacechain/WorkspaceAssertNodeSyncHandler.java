/*
 * Last link of the workspace sync chain. It creates, updates or moves one JumpServer asset node
 * per workspace and returns one record per workspace, in input order. An id never synced before is
 * created. An id synced before and already in the current org is updated, and its record type
 * becomes UPDATE. An id synced before that sits in another org is treated as migrated: the
 * client's shared "x-jms-org" header is pointed at the old org for the delete and then set back to
 * the current org before the create.
 */
package com.bralelor.jumpserver.sync.provider.workspacechain;

import com.bralelor.commons.server.base.domain.Workspace;
import com.bralelor.commons.server.i18n.Translator;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.jumpserver.common.JmsUtils;
import com.bralelor.jumpserver.common.ProcessType;
import com.bralelor.jumpserver.sync.record.RecordSet;
import com.bralelor.jumpserver.sync.record.WorkSpaceSet;
import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.model.AssetsNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class WorkspaceAssertNodeSyncHandler extends WorkspaceSyncDataHandler{

    public WorkspaceAssertNodeSyncHandler(JMSClient client, List<String> assetNodeIdList, Map<String, String> assetNodeOrgIdMap, String currentOrgId) {
        super(client, assetNodeIdList, assetNodeOrgIdMap, currentOrgId);
    }

    @Override
    public List<RecordSet> process(List<Workspace> workspace) {
        // It calls no next handler, so it ends the chain.
        return doSync(workspace);
    }

    private List<RecordSet> doSync(List<Workspace> workspace){
        List<RecordSet> recordSetList = new ArrayList<>();
        for (Workspace wk : workspace) {
            // The record starts as a successful create; the update branch and the catch change it.
            RecordSet<WorkSpaceSet> recordSet = new RecordSet<>("Create", ProcessType.CREATE.name(),true,"SUCCESS");
            try {
                AssetsNode node = JmsUtils.copyBeanToAssetsNode(wk);
                //集合中包含，说明是之前同步过的数据
                if(CollectionUtils.isNotEmpty(jmsIdList) && jmsIdList.contains(wk.getId())) {
                    //如果该数据原本是在当前组织，说明数据没有迁移，直接更新即可
                    if(!businessIdsInCurrentOrg.contains(wk.getId())){
                        LogUtil.info("[workspace_sync] workspace [{}] has been migrated, we need to delete the  relevant  assert node in old org on the  Jumpserver side and add it again in new org ",wk.getName());
                        //删除原组织中jumpserver中的asserNode,如果该资产下已存在设备（即已进行过资产探测），不删除
                        client.getHeaders().put("x-jms-org", jmsOrgIdMap.get(wk.getId()));
                        client.assets().deleteAssetsNodeWithAssetCheck(wk.getId());
                        // Restored before the create so the new node lands in the current org.
                        client.getHeaders().put("x-jms-org", currentOrgId);
                        client.assets().createAssetsNode(node);
                    }
                    else {
                        recordSet.setType(ProcessType.UPDATE.name());
                        //更新asserNode
                        client.assets().updateAssetsNode(node);
                    }
                }
                else{
                    //新增
                    client.assets().createAssetsNode(node);
                }
            } catch (Exception e) {
                // A failure in the old org must not leave the header there for the next workspaces.
                client.getHeaders().put("x-jms-org", currentOrgId);
                recordSet.setResult("FAILED");
                recordSet.setReason(Translator.toI18nKey("i18n_wkp_error_sync") + ":\n  " + JmsUtils.prettyString(e.getMessage()));
                LogUtil.error("[workspace_sync] error arise when Syncing assert node【{}】 ::: {}",wk.getName(),JmsUtils.prettyString(e.getMessage()));
            } finally {
                // Fills the payload on both paths with a node and a user group built from the
                // workspace. The user group handler matches its failures to these records by the
                // node's id.
                WorkSpaceSet workSpaceSet = new WorkSpaceSet();
                workSpaceSet.setAssetsNode(JmsUtils.copyBeanToAssetsNode(wk));
                workSpaceSet.setUserGroup(JmsUtils.copyBeanToUserGroup(wk));
                recordSet.setJms(workSpaceSet);
            }
            // Every record is tagged with the current org, whether the sync failed or not.
            recordSet.setxJmsOrg(currentOrgId);
            recordSetList.add(recordSet);
        }
        return recordSetList;
    }
}
