/*
 * Declares MyBatis queries over users: paging, ids by source, ids or full rows by role, workspace
 * ids for an organization, rows for given ids, and all user ids.
 */
package com.bralelor.jumpserver.dao.ext;

import com.bralelor.jumpserver.dto.UserDto;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ExtUserMapper {
    List<UserDto> paging(@Param("map") Map<String, Object> map);

    /**
     * The Java parameter is sourceIds, but it is bound as "sourceId", and that is the name the
     * statement must use.
     */
    List<String> allUserIdBySourceId(@Param("sourceId") List<String> sourceIds);

    List<String> allUserIdByRole(@Param("roleId") String roleId);

    List<UserDto> allUsersByRole(@Param("roleId") String roleId);

    List<String> findWorkspaceIdByOrgId(@Param("organizationId") String organizationId);

    List<UserDto> allUsersByIds(@Param("userIds") List<String> userIds);

    /**
     * Takes a list of role ids bound as "roleIds" and returns strings, while allUsersByRole
     * returns UserDto rows.
     */
    List<String> allUsersByRoleIdsRevert (@Param("roleIds") List<String> roleIds);

    List<String> listAllUserIds();
}
