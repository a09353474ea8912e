/*
 * Syncs the credential's organization to JumpServer and deletes organizations that JumpServer
 * records hold but the middle table no longer has. Both paths work through the thread's provider
 * and record their results asynchronously on the common thread pool.
 */
package com.bralelor.jumpserver.sync.data;

import com.bralelor.commons.server.base.domain.Organization;
import com.bralelor.commons.utils.CommonThreadPool;
import com.bralelor.jumpserver.service.JmsOrgService;
import com.bralelor.jumpserver.service.OrganizationService;
import com.bralelor.jumpserver.sync.datafetch.JmsDataFetcher;
import com.bralelor.jumpserver.sync.provider.IProvider;
import com.bralelor.jumpserver.sync.record.HandleRecord;
import com.bralelor.jumpserver.sync.record.RecordSet;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 组织处理
 *
 */
@Component
public class OrganizationData extends CmpData {

    private static final String NAME = "organization";

    @Resource
    private HandleRecord handleRecord;

    @Resource
    private JmsOrgService jmsOrgService;

    @Resource
    private OrganizationService organizationService;

    @Resource
    private JmsDataFetcher jmsDataFetcher;

    @Resource
    private CommonThreadPool commonThreadPool;

    @Override
    public Object sync(IProvider jmsXpackProvider) {
        // Loads the organization named by the provider's credential org id.
        Organization organization = organizationService.organizationById(jmsXpackProvider.getCredential(false).getOrgId());
        // 将该组织同步到jms
        RecordSet result = jmsXpackProvider.handleOrganizations(organization);
        // 记录和保存结果数据
        record(Arrays.asList(result));
        removeProvider();

        // Returns the organization only when the record says SUCCESS, otherwise null.
        boolean success = "SUCCESS".equals(result.getResult());
        if (success) {
            return organization;
        }
        return null;
    }

    @Override
    public void delete(IProvider jmsXpackProvider) {
        // 获取中间表中的组织id和jms记录中的组织id
        List<String> cmpOrganizationIdList = organizationService.listAllOrganizationIds();
        // Both id lists are handed to the provider, which compares them to decide what to delete.
        List<String> jmsRecordOrgIdList = jmsOrgService.listAllOrganizationIds();
        // 将存在于jms而不存在于中间表中的组织删除
        List<RecordSet> result = jmsXpackProvider.deleteOrganizations(cmpOrganizationIdList, jmsRecordOrgIdList);
        // 记录和保存结果数据
        record(result);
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
        // Saving runs on the pool, so callers do not wait for the records.
        commonThreadPool.addTask(() -> {
            handleRecord.recordOrganization(result);
        });
    }
}
