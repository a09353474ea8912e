/*
 * First link of the workspace sync chain. It syncs one JumpServer user group per workspace and
 * then runs the asset node handler, which must be set as nextHandler. Group sync uses the same
 * tree as the node handler: create if never synced, update if already in the current org, and for
 * a migrated id delete it in the old org through the "x-jms-org" header and recreate it in the
 * current one. Group failures produce no records of their own. They are kept as
 * workspace-to-message entries and merged into the node records.
 */
package com.bralelor.jumpserver.sync.provider.workspacechain;

import com.bralelor.commons.server.base.domain.Workspace;
import com.bralelor.commons.server.i18n.Translator;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.jumpserver.common.JmsUtils;
import com.bralelor.jumpserver.sync.record.RecordSet;
import com.bralelor.jumpserver.sync.record.WorkSpaceSet;
import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.model.AssetsNode;
import com.jumpserver.sdk.v2.model.UserGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class WorkspaceUserGroupSyncHandler extends  WorkspaceSyncDataHandler{

    public WorkspaceUserGroupSyncHandler(JMSClient client, List<String> jmsIdList, Map<String, String> jmsOrgIdMap, String currentOrgId) {
        super(client, jmsIdList, jmsOrgIdMap, currentOrgId);
    }

    @Override
    public List<RecordSet> process(List<Workspace> workspace) {
        Map<Workspace, String> failedWorkspace = doSync(workspace);
        // Throws if no next handler was set; the records returned come entirely from it.
        List<RecordSet> recordSetAssertNode = nextHandler.process(workspace);
        // Compares each record's asset node id with each failed workspace's id. For example, if
        // workspace w1 failed its group sync but its node sync succeeded, the w1 record becomes
        // FAILED and gets the group error appended on a new line.
        for (RecordSet recordSet : recordSetAssertNode) {
            for (Workspace key : failedWorkspace.keySet()) {
                WorkSpaceSet workSpaceSet = (WorkSpaceSet) recordSet.getJms();
                AssetsNode assetsNode = workSpaceSet.getAssetsNode();
                if(StringUtils.equals(key.getId(),assetsNode.getId())) {
                    recordSet.setResult("FAILED");
                    recordSet.setReason(recordSet.getReason() + "\n" + failedWorkspace.get(key));
                }
            }
        }
        return recordSetAssertNode;
    }

    private Map<Workspace,String> doSync(List<Workspace> workspace){
        // Only workspaces whose group sync threw get an entry, mapped to their message.
        Map<Workspace,String> map = new HashMap<>();
        for (Workspace wk : workspace) {
            try {
                UserGroup userGroup = JmsUtils.copyBeanToUserGroup(wk);
                //集合中包含，说明是之前同步过的数据
                if(CollectionUtils.isNotEmpty(jmsIdList) && jmsIdList.contains(wk.getId())) {
                    //如果该数据原本是在当前组织，说明数据没有迁移，直接更新即可
                    if(!businessIdsInCurrentOrg.contains(wk.getId())){
                        LogUtil.info("[workspace_sync] workspace [{}] has been migrated, we need to delete the  relevant  user_group in old org on the  Jumpserver side and add it again in new org ",wk.getName());
                        //删除原组织中jumpserver中的user_group
                        client.getHeaders().put("x-jms-org", jmsOrgIdMap.get(wk.getId()));
                        // Deleted while the header points at the old org, so the group there is
                        // removed.
                        client.users().deleteUserGroup(wk.getId());
                        // Restored before the create so the group lands in the current org.
                        client.getHeaders().put("x-jms-org", currentOrgId);
                        client.users().createUserGroup(userGroup);
                    }
                    else{
                        //更新user_group
                        client.users().updateUserGroup(userGroup);
                    }
                }
                else{
                    //新增
                    client.users().createUserGroup(userGroup);
                }
            } catch (Exception e) {
                // A failure in the old org must not leave the header there for the next workspaces.
                client.getHeaders().put("x-jms-org", currentOrgId);
                map.put(wk,Translator.toI18nKey("i18n_wkp_error_sync_user_group") +JmsUtils.prettyString(e.getMessage()));
                LogUtil.error("[workspace_sync] error arise when Syncing user_group {} ::: {}",wk.getName(),JmsUtils.prettyString(e.getMessage()));
            }
        }
        return map;
    }
}
