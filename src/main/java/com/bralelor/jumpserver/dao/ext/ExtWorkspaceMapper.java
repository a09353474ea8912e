/*
 * Declares MyBatis queries that return workspace ids, either all of them or those matching an
 * organization id.
 */
package com.bralelor.jumpserver.dao.ext;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ExtWorkspaceMapper {
    /**
     * 查询Id
     */
    List<String> listAllIds();

    List<String> listWorkspaceIds(@Param("organizationId") String organizationId);
}
