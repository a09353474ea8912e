package com.bralelor.jumpserver.sync.provider.workspacechain;

import com.bralelor.commons.server.base.domain.Workspace;
import com.bralelor.jumpserver.sync.record.RecordSet;
import com.jumpserver.sdk.v2.builder.JMSClient;

import java.util.List;
import java.util.Map;

/**
 * Base of the workspace sync chain. listParam holds ids synced before, mapParam maps id to org id,
 * and businessList holds ids in the current org.
 */
public abstract class WorkspaceSyncDataHandler {

    protected WorkspaceSyncDataHandler nextHandler;

    protected JMSClient client;

    protected List<String> listParam;

    protected Map<String,String> mapParam ;

    protected String currentOrgId ;
    /**
     * 当前组织中的数据
     */
    protected List<String> businessList;

    /**
     * @param client jms client
     */
    public WorkspaceSyncDataHandler(JMSClient client,List<String> userGroupIdList,Map<String,String> groupOrgIdList,String currentOrgId){
        this.client = client;
        this.currentOrgId = currentOrgId;
        this.listParam = userGroupIdList;
        this.mapParam = groupOrgIdList;
    }

    /**
     * Must be called before process, because subclasses read businessList during sync.
     */
    public WorkspaceSyncDataHandler setBusinessIdsInCurrentOrg(List<String> businessList){
        this.businessList = businessList;
        return this;
    }

    public abstract List<RecordSet> process(List<Workspace> workspace);


    /**
     * Returns this rather than the next handler, so chained setters keep configuring the head.
     */
    public WorkspaceSyncDataHandler setNextHandler(WorkspaceSyncDataHandler nextHandler){
        this.nextHandler = nextHandler;
        return this;
    }

    public WorkspaceSyncDataHandler setClient(JMSClient client){
        this.client = client;
        return this;
    }
}
