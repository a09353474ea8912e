package com.bralelor.commons.server.base.mapper;

import com.bralelor.commons.server.base.domain.Role;
import com.bralelor.commons.server.base.domain.RoleExample;

import java.util.List;

/**
 * Stand-in for the host platform's common library: MyBatis mapper of a host table.
 */
public interface RoleMapper {
    List<Role> selectByExample(RoleExample example);
}
