/*
 * Syncs platform workspaces into JumpServer as a user group plus an asset node, and deletes both
 * when a workspace disappears. The constructor reads two id-to-org maps from jmsData and keeps
 * their key sets as the lists of ids synced before. handleWorkspaces builds a two-step chain: the
 * user group handler runs first and then calls the asset node handler. Each handler receives the
 * ids that already sit in the credential's current org. deleteWorkspaces switches the client to
 * each id's recorded org before deleting.
 */
package com.bralelor.jumpserver.sync.provider.process;

import com.bralelor.commons.server.base.domain.Workspace;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.jumpserver.common.ProcessType;
import com.bralelor.jumpserver.sync.provider.ProviderCredential;
import com.bralelor.jumpserver.sync.provider.workspacechain.WorkspaceAssertNodeSyncHandler;
import com.bralelor.jumpserver.sync.provider.workspacechain.WorkspaceUserGroupSyncHandler;
import com.bralelor.jumpserver.sync.record.RecordSet;
import com.bralelor.jumpserver.sync.record.WorkSpaceSet;
import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.model.UserGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class WorkspaceProcessor extends BaseProcessor{

    /**
     * jms_user_group
     */
    private List<String> userGroupIdList;
    /**
     * jms_asset_node
     */
    private List<String> assertNodeIdList ;

    private Map<String,String> groupOrgIdMap;
    private Map<String,String> assertNodeOrgIdMap;

    public WorkspaceProcessor(JMSClient client, ProviderCredential credential,Map<String, Object>  jmsData){
        super(client, credential);
        groupOrgIdMap = (Map<String, String>) jmsData.get("JMS_USER_GROUP_ORG");
        assertNodeOrgIdMap = (Map<String, String>) jmsData.get("JMS_ASSERT_NODE_ORG");
        // Both map entries must be present, since keySet is called on them. The lists are new
        // copies, while the maps themselves are shared with the handlers.
        userGroupIdList = new ArrayList<>(groupOrgIdMap.keySet());
        assertNodeIdList = new ArrayList<>(assertNodeOrgIdMap.keySet());
    }


    public List<RecordSet> handleWorkspaces(List<Workspace> workspace) {
        List<RecordSet> recordSetList = new ArrayList<>();
        if(CollectionUtils.isEmpty(workspace)){
            return recordSetList;
        }
        String currentOrgId = credential.getOrgId();
        //处理 user_group
        WorkspaceUserGroupSyncHandler userGroupSyncHandler = new WorkspaceUserGroupSyncHandler(client,userGroupIdList,groupOrgIdMap,currentOrgId);
        List<String> userGroupIdsInCurrentOrg = getIdListInCurrentOrg(groupOrgIdMap);
        //处理  asserNode
        WorkspaceAssertNodeSyncHandler workspaceAssertNodeSyncHandler = new WorkspaceAssertNodeSyncHandler(client,assertNodeIdList,assertNodeOrgIdMap,currentOrgId);
        List<String> assetNodeIdsInCurrentOrg = getIdListInCurrentOrg(assertNodeOrgIdMap);
        workspaceAssertNodeSyncHandler.setBusinessIdsInCurrentOrg(assetNodeIdsInCurrentOrg);
        // setNextHandler returns the user group handler, so these ids go to that head of the
        // chain. Both handlers need their ids set before process runs.
        userGroupSyncHandler.setNextHandler(workspaceAssertNodeSyncHandler).setBusinessIdsInCurrentOrg(userGroupIdsInCurrentOrg);
        // The result is the asset node handler's records, with any user group failures merged into
        // them.
        return userGroupSyncHandler.process(workspace);

    }


    /**
     * Deletes each known group id that is absent from cmpWorkspaceIds but present in
     * jmsRecordUserGroupIds. An empty record list or no known ids returns nothing.
     */
    public List<RecordSet> deleteWorkspaces(List<String> cmpWorkspaceIds, List<String> jmsRecordUserGroupIds) {
        List<RecordSet> recordSetList = new ArrayList<>();
        if(CollectionUtils.isEmpty(jmsRecordUserGroupIds) || CollectionUtils.isEmpty(userGroupIdList)){
            return recordSetList;
        }
        for (String id : userGroupIdList) {
            if(!cmpWorkspaceIds.contains(id)&&jmsRecordUserGroupIds.contains(id)){
                RecordSet<WorkSpaceSet> recordSet = new RecordSet<>("Delete", ProcessType.DELETE.name(),true,"SUCCESS");
                try{
                    // Switches to the org this id was last synced into, because the id may not
                    // belong to the current org.
                    reAuthenticate(groupOrgIdMap.get(id));
                    client.users().deleteUserGroup(id);
                    // The asset node shares the workspace id with the user group, so one id
                    // removes both. If the first delete throws, the second is not attempted.
                    client.assets().deleteAssetsNode(id);
                }catch (Exception e){
                    recordSet.setResult("FAILED");
                    LogUtil.error("[workspace_delete]  error arise when Deleting jms_user_group/asset_node[{}]::: {}",id,e.getMessage());
                }
                // The record holds a UserGroup that carries only the id, whatever the outcome.
                WorkSpaceSet workSpaceSet = new WorkSpaceSet();
                UserGroup userGroup = new UserGroup();
                userGroup.setId(id);
                workSpaceSet.setUserGroup(userGroup);
                recordSet.setJms(workSpaceSet);
                recordSetList.add(recordSet);
            }
        }
        return recordSetList;
    }
}
