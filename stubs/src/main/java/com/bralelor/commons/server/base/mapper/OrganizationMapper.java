package com.bralelor.commons.server.base.mapper;

import com.bralelor.commons.server.base.domain.Organization;
import com.bralelor.commons.server.base.domain.OrganizationExample;

import java.util.List;

/**
 * Stand-in for the host platform's common library: MyBatis mapper of a host table.
 */
public interface OrganizationMapper {
    List<Organization> selectByExample(OrganizationExample example);

    Organization selectByPrimaryKey(String id);
}
