/*
 * Sends the workspaces of the credential's organization to the provider and gives it the local and
 * recorded remote workspace ids for deletion. In both cases the returned records are queued on the
 * shared thread pool. sync then drops the provider and reports false if any record failed, while
 * delete only records.
 */
package com.bralelor.jumpserver.sync.data;

import com.bralelor.commons.server.base.domain.Workspace;
import com.bralelor.commons.utils.CommonThreadPool;
import com.bralelor.jumpserver.service.JmsWorkspaceService;
import com.bralelor.jumpserver.service.WorkspaceService;
import com.bralelor.jumpserver.sync.datafetch.JmsDataFetcher;
import com.bralelor.jumpserver.sync.provider.IProvider;
import com.bralelor.jumpserver.sync.record.HandleRecord;
import com.bralelor.jumpserver.sync.record.RecordSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class WorkSpaceData extends CmpData {
    private static final String NAME = "workspace";
    @Resource
    private HandleRecord handleRecord;
    @Resource
    private WorkspaceService workspaceService;
    @Resource
    private JmsWorkspaceService jmsWorkspaceService;
    @Resource
    private JmsDataFetcher jmsDataFetcher;
    @Resource
    private CommonThreadPool commonThreadPool;

    @Override
    public Object sync(IProvider provider) {
        Map<String, String> map = new HashMap<>(1);
        // The map holds only an "orgId" filter, which limits the list to the workspaces of the
        // credential's organization.
        map.put("orgId", provider.getCredential(false).getOrgId());
        List<Workspace> workspaceList = workspaceService.workspaces(map);
        List<RecordSet> results = provider.handleWorkspaces(workspaceList);
        record(results);
        //同步完数据后，删除原有的provider对象
        removeProvider();
        return failedResultCount(results) <= 0;
    }

    @Override
    public void delete(IProvider provider) {
        List<String> cmpWorkspaceIds = workspaceService.listAllWorkspaceIds();
        // Both id lists are passed unchanged; deciding which to remove is up to
        // provider.deleteWorkspaces.
        List<String> jmsRecordWorkspaceIds = jmsWorkspaceService.listAllJmsUserGroupIds();
        List<RecordSet> results = provider.deleteWorkspaces(cmpWorkspaceIds, jmsRecordWorkspaceIds);
        //记录数据
        record(results);
    }

    @Override
    public String getType() {
        return NAME;
    }

    @Override
    public void wrapJmsData(IProvider provider) {
        // The file store returns group ids plus a group-to-org map here, while the Redis store
        // returns group and asset node maps.
        provider.wrapData(jmsDataFetcher.readDataByType(NAME));
    }



    @Override
    public void record(List<RecordSet> results) {
        // Runs asynchronously, so records may be stored after sync has already returned its
        // result.
        commonThreadPool.addTask(()->handleRecord.recordWorkspace(results));
    }
}
