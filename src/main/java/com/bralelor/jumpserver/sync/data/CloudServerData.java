/*
 * Pushes running cloud servers of the credential's organization to JumpServer and removes deleted,
 * stopped or shared-workspace servers from it. The sync path queries the middle table,
 * de-duplicates by instance name, and fills missing credentials and ports through DataFilter. It
 * then hands the list to the provider and records the outcome on a thread pool. Both sync and
 * delete expect a provider obtained from authenticate, and sync releases the thread's provider
 * afterwards.
 */
package com.bralelor.jumpserver.sync.data;

import com.bralelor.commons.server.model.CloudServerDTO;
import com.bralelor.commons.utils.CommonThreadPool;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.jumpserver.service.CloudServerService;
import com.bralelor.jumpserver.sync.datafetch.JmsDataFetcher;
import com.bralelor.jumpserver.sync.provider.IProvider;
import com.bralelor.jumpserver.sync.record.HandleRecord;
import com.bralelor.jumpserver.sync.record.RecordSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 服务器处理
 *
 */
@Component
public class CloudServerData extends CmpData {

    private static final String NAME = "cloudServer";

    @Resource
    private CloudServerService cloudServerService;

    @Resource
    private HandleRecord handleRecord;

    @Resource
    private DataFilter dataFilter;

    @Resource
    private JmsDataFetcher jmsDataFetcher;

    @Resource
    private CommonThreadPool commonThreadPool;

    @Override
    public Object sync(IProvider jmsXpackProvider) {
        // 获取中间表服务器的基本信息
        Map<String, Object> map = new HashMap<>(3);
        // 所属组织id
        map.put("organizationId", jmsXpackProvider.getCredential(true).getOrgId());
        // 开机状态的
        map.put("instanceStatus", Arrays.asList("Running"));
        // 所属工作空间不为共享工作空间的
        map.put("notWorkspaceId", "root");
        // Only servers in Running state that are outside the root workspace are selected.
        List<CloudServerDTO> cmpServerList = cloudServerService.cloudServers(map);
        // 按实例的名称去重 即过滤数据 除去相同名称的资产
        cmpServerList = removeRepetition(cmpServerList);
        // 根据配置过滤信息
        dataFilter.filter(cmpServerList);

        LogUtil.info("[vm_sync] The Count of VM need to be synced which belongs to organization[{}] " +
                " is {}", jmsXpackProvider.getCredential(true).getOrgName(), cmpServerList.size());
        List<RecordSet> result = jmsXpackProvider.handleCloudServer(cmpServerList);
        // 记录和保存结果数据
        record(result);
        // 移除当前线程的provider
        removeProvider();
        // Returns true only when no RecordSet has result FAILED.
        return failedResultCount(result) <= 0;
    }

    /**
     * 按照实例名称去重  即过滤数据
     *
     * @param cmpServerList 中间表服务器信息
     * @return 去重完成的服务器信息
     */
    private List<CloudServerDTO> removeRepetition(List<CloudServerDTO> cmpServerList) {
        List<String> instanceNames = new ArrayList<>();
        List<CloudServerDTO> distinctCmpServerList = new ArrayList<>();
        for (CloudServerDTO serverDTO : cmpServerList) {
            if (!instanceNames.contains(serverDTO.getInstanceName())) {
                instanceNames.add(serverDTO.getInstanceName());
                distinctCmpServerList.add(serverDTO);
            }
        }
        return distinctCmpServerList;
    }

    @Override
    public void delete(IProvider jmsXpackProvider) {
        // 获取中间表服务器的基本信息 包含状态为已删除或关机的和工作空间id为root的数据
        Map<String, Object> map = new HashMap<>(1);
        map.put("instanceStatus", Arrays.asList("Deleted", "Stopped"));

        // Collects Deleted or Stopped servers first, then appends every server in the root
        // workspace.
        List<String> cmpServerList = cloudServerService.cloudServerIds(map);
        map = new HashMap<>(1);
        map.put("workspaceId", "root");
        List<String> rootServerList = cloudServerService.cloudServerIds(map);
        cmpServerList.addAll(rootServerList);

        // The set removes ids that appear in both queries, so each server is deleted once.
        Set<String> cmpServerSet = new HashSet<>();
        cmpServerList.forEach(s -> {
            cmpServerSet.add(s);
        });

        // 删除以上服务器在jms中对应的数据
        List<RecordSet> result = jmsXpackProvider.deleteCloudServer(cmpServerSet);
        // 记录和保存结果数据
        record(result);
        // Clears this thread's provider so the next run builds a new one with freshly read JMS
        // data.
        removeProvider();
    }

    @Override
    public String getType() {
        return NAME;
    }

    @Override
    public void wrapJmsData(IProvider provider) {
        provider.wrapData(jmsDataFetcher.readDataByType(NAME));
    }

    @Override
    public void record(List<RecordSet> result) {
        // Recording runs asynchronously, so sync or delete returns before the records are saved.
        commonThreadPool.addTask(() -> {
            handleRecord.recordCloudServer(result);
        });
    }
}
