package com.bralelor.commons.server.base.mapper;

import com.bralelor.commons.server.base.domain.Workspace;
import com.bralelor.commons.server.base.domain.WorkspaceExample;

import java.util.List;

/**
 * Stand-in for the host platform's common library: MyBatis mapper of a host table.
 */
public interface WorkspaceMapper {
    List<Workspace> selectByExample(WorkspaceExample example);
}
