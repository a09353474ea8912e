package com.bralelor.jumpserver.sync.provider.cloudserverchain;

import com.bralelor.commons.server.model.CloudServerDTO;
import com.bralelor.jumpserver.sync.record.CloudServerSet;
import com.jumpserver.sdk.v2.builder.JMSClient;

import java.util.List;
import java.util.Map;

/**
 * Base of a chain of handlers that share one client and one CloudServerSet. Handlers change the
 * client's x-jms-org header per server, so calls on the shared client must not run in parallel.
 */
public abstract class CloudServerSyncDataHandler {

    protected JMSClient client;

    protected CloudServerSet cloudServerSet;

    /**
     * Must be set before updateProcess whenever jmsIdList holds the server id. Otherwise the
     * contains check throws, and the update is reported as an exception.
     */
    protected List<String> businessIdInCurrentOrgList;

    protected CloudServerSyncDataHandler nextHandler;

    /**
     * Per the handlers' comments, this holds ids already present in JMS. jmsOrgIdMap maps each id to
     * the JMS org used for deleting it there.
     */
    protected List<String> jmsIdList;

    protected Map<String, String> jmsOrgIdMap;

    protected String currentOrgId;

    /**
     * 新增云主机信息到jms
     * @param serverDTO
     * @return
     */
    public abstract Map<CloudServerDTO, String> addProcess(CloudServerDTO serverDTO);

    /**
     * 更新云主机到jms
     * @param serverDTO
     * @return
     */
    public abstract Map<CloudServerDTO, String> updateProcess(CloudServerDTO serverDTO);

    /**
     * Leaves jmsIdList null, so updateProcess always takes the in-place update branch.
     */
    protected CloudServerSyncDataHandler(JMSClient client, CloudServerSet cloudServerSet) {
        this.client = client;
        this.cloudServerSet = cloudServerSet;
    }

    public CloudServerSyncDataHandler(JMSClient client, CloudServerSet cloudServerSet, List<String> jmsIdList, Map<String, String> jmsOrgIdMap, String currentOrgId) {
        this.client = client;
        this.cloudServerSet = cloudServerSet;
        this.jmsIdList = jmsIdList;
        this.jmsOrgIdMap = jmsOrgIdMap;
        this.currentOrgId = currentOrgId;
    }

    /**
     * Returns this for chaining. addProcess and updateProcess call nextHandler without a check, so
     * every link except the permission link needs one.
     */
    public CloudServerSyncDataHandler setNextHandler(CloudServerSyncDataHandler nextHandler) {
        this.nextHandler = nextHandler;
        return this;
    }

    /**
     * The next link's update result, with this link's failure kept in it ahead of a later link's.
     */
    protected Map<CloudServerDTO, String> nextUpdateProcess(CloudServerDTO serverDTO, Map<CloudServerDTO, String> map) {
        Map<CloudServerDTO, String> result = nextHandler.updateProcess(serverDTO);
        result.putAll(map);
        return result;
    }

    public CloudServerSyncDataHandler setBusinessIdInCurrentOrgList(List<String> businessIdInCurrentOrgList) {
        this.businessIdInCurrentOrgList = businessIdInCurrentOrgList;
        return this;
    }

}
