/*
 * Reads organizations through the shared OrganizationMapper, not through the Jms-specific tables.
 * organizations can narrow the result to a single ID. listAllOrganizationIds returns distinct IDs.
 * organizationById fetches one row by primary key.
 */
package com.bralelor.jumpserver.service;

import com.bralelor.commons.server.base.domain.Organization;
import com.bralelor.commons.server.base.domain.OrganizationExample;
import com.bralelor.commons.server.base.mapper.OrganizationMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class OrganizationService {
    @Resource
    private OrganizationMapper organizationMapper;

    public List<Organization> organizations(Map<String,String> map) {
        OrganizationExample organizationExample = new OrganizationExample();
        OrganizationExample.Criteria criteria = organizationExample.createCriteria();
        // A null map, a missing orgId or a blank one such as "  " leaves the criteria empty, so
        // every organization is returned.
        if (map!=null && StringUtils.isNotBlank(map.get("orgId"))){
            criteria.andIdEqualTo(map.get("orgId"));
        }
       return organizationMapper.selectByExample(organizationExample);
    }

    public List<String> listAllOrganizationIds() {
        List<Organization> organizations = organizationMapper.selectByExample(new OrganizationExample());
        if (CollectionUtils.isNotEmpty(organizations)) {
            // Collecting into a set drops duplicate IDs, so the returned list is in no particular
            // order, not the query order.
            Set<String> organizationIds = organizations.stream().map(Organization::getId).collect(Collectors.toSet());
            return new ArrayList<>(organizationIds);
        }
        // An empty or null query result yields a new empty list; both branches return a non-null
        // list.
        return new ArrayList<>();
    }

    public Organization organizationById(String id){
        return organizationMapper.selectByPrimaryKey(id);
    }
}
