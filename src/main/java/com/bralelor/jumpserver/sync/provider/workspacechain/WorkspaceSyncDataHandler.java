package com.bralelor.jumpserver.sync.provider.workspacechain;

import com.bralelor.commons.server.base.domain.Workspace;
import com.bralelor.jumpserver.sync.record.RecordSet;
import com.jumpserver.sdk.v2.builder.JMSClient;

import java.util.List;
import java.util.Map;

/**
 * Base of the workspace sync chain. jmsIdList holds ids synced before, jmsOrgIdMap maps id to org id,
 * and businessIdsInCurrentOrg holds ids in the current org.
 */
public abstract class WorkspaceSyncDataHandler {

    protected WorkspaceSyncDataHandler nextHandler;

    protected JMSClient client;

    protected List<String> jmsIdList;

    protected Map<String,String> jmsOrgIdMap ;

    protected String currentOrgId ;
    /**
     * 当前组织中的数据
     */
    protected List<String> businessIdsInCurrentOrg;

    /**
     * @param client jms client
     */
    public WorkspaceSyncDataHandler(JMSClient client,List<String> jmsIdList,Map<String,String> jmsOrgIdMap,String currentOrgId){
        this.client = client;
        this.currentOrgId = currentOrgId;
        this.jmsIdList = jmsIdList;
        this.jmsOrgIdMap = jmsOrgIdMap;
    }

    /**
     * Must be called before process, because subclasses read businessIdsInCurrentOrg during sync.
     */
    public WorkspaceSyncDataHandler setBusinessIdsInCurrentOrg(List<String> businessIdsInCurrentOrg){
        this.businessIdsInCurrentOrg = businessIdsInCurrentOrg;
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
