package com.bralelor.commons.server.base.mapper;

import com.bralelor.commons.server.base.domain.Module;

/**
 * Stand-in for the host platform's common library: MyBatis mapper of a host table.
 */
public interface ModuleMapper {
    Module selectByPrimaryKey(String id);

    int updateByPrimaryKey(Module record);
}
