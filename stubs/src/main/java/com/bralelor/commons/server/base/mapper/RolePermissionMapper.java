package com.bralelor.commons.server.base.mapper;

import com.bralelor.commons.server.base.domain.RolePermission;
import com.bralelor.commons.server.base.domain.RolePermissionExample;

import java.util.List;

/**
 * Stand-in for the host platform's common library: MyBatis mapper of a host table.
 */
public interface RolePermissionMapper {
    List<RolePermission> selectByExample(RolePermissionExample example);
}
