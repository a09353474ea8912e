/*
 * Reads workspace rows and ids for the sync code. Lookups either filter by organization through
 * the generated example mapper or use the extension mapper's id-only queries.
 */
package com.bralelor.jumpserver.service;

import com.bralelor.commons.server.base.domain.Workspace;
import com.bralelor.commons.server.base.domain.WorkspaceExample;
import com.bralelor.commons.server.base.mapper.WorkspaceMapper;
import com.bralelor.jumpserver.dao.ext.ExtWorkspaceMapper;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 工作空间相关数据获取
 *
 */
@Service
public class WorkspaceService {

    @Resource
    private WorkspaceMapper workspaceMapper;
    @Resource
    private ExtWorkspaceMapper extWorkspaceMapper;

    /**
     * 获取组织下的所有工作空间的数据
     * 若不传递组织id的值，则默认将工作空间列表全部返回
     *
     * @param map 筛选条件
     * @return 查询结果列表
     */
    public List<Workspace> workspaces(Map<String, String> map) {
        WorkspaceExample example = new WorkspaceExample();
        WorkspaceExample.Criteria criteria = example.createCriteria();

        // A null map or a blank orgId adds no criterion, so every workspace is returned.
        if (map != null && StringUtils.isNotBlank(map.get("orgId"))) {
            criteria.andOrganizationIdEqualTo(map.get("orgId"));
        }

        return workspaceMapper.selectByExample(example);
    }

    /**
     * 获取所有的数据
     *
     * @return 工作空间列表
     */
    public List<Workspace> listAll() {
        // A null example applies no criteria and fetches every workspace row.
        return workspaceMapper.selectByExample(null);
    }

    /**
     * 获取所有的工作空间id
     *
     * @return id列表
     */
    public List<String> listAllWorkspaceIds() {
        // Returns only ids, avoiding loading full workspace rows.
        return extWorkspaceMapper.listAllIds();
    }

    /**
     * 获取组织下的工作空间id
     *
     * @param organizationId 组织id
     * @return id列表
     */
    public List<String> listWorkspaceIds(String organizationId) {
        return extWorkspaceMapper.listWorkspaceIds(organizationId);
    }
}
