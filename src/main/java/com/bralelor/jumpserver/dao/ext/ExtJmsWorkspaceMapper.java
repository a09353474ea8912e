/*
 * Declares MyBatis workspace queries: a paging list filtered through "map", all user-group ids,
 * and the user-group ids of chosen workspaces.
 */
package com.bralelor.jumpserver.dao.ext;

import com.bralelor.jumpserver.dto.JmsWorkspaceDto;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ExtJmsWorkspaceMapper {
    /**
     * 工作空间分页查询
     */
    List<JmsWorkspaceDto> paging(@Param("map") Map<String, Object> map);

    List<String> listAllJmsUserGroupIds();

    /**
     * The statement sees the workspace ids under the name workspaceIdList.
     */
    List<String> lisJmsUserGroupIds(@Param("workspaceIdList") List<String> workspaceIdList);
}
